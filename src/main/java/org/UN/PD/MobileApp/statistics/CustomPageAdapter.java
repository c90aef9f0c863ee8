/*
 * Pager adapter that builds one page per PCObject, showing its name and its value with its
 * percentage share. Pages are inflated when the pager asks for them and removed when it destroys
 * them. Each page view serves as its own key, which isViewFromObject checks by identity.
 */
package org.UN.PD.MobileApp.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class CustomPageAdapter extends PagerAdapter {

	ArrayList<PCObject> elements;
	Context mContext;

	public CustomPageAdapter(ArrayList<PCObject> elem, Context context) {

		// The list is kept by reference, so pages show changes to it after notifyDataSetChanged.
		elements = elem;
		mContext = context;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.pagerlayout, null);
		PCObject currElement = elements.get(position);

		TextView txtCF_Title = (TextView) layout
				.findViewById(R.id.txtCoverflowTitle);
		TextView txtCF_subTitle = (TextView) layout
				.findViewById(R.id.txtCoverflowSubTitle);

		txtCF_Title.setText(currElement.getName());
		BigDecimal bdPercent = UtilMethods.truncateDecimal(currElement
				.getValuePercentage());
		// compareTo ignores scale, so a truncated value such as 0.00 counts as zero and the label
		// reads "0 %" rather than "0.00%".
		if (bdPercent.compareTo(BigDecimal.ZERO) == 0)
			txtCF_subTitle.setText(UtilMethods.convertToCurrency(""
					+ currElement.getValue())
					+ "  [ " + 0 + " " + "%" + " ]");
		else
			txtCF_subTitle.setText(UtilMethods.convertToCurrency(""
					+ currElement.getValue())
					+ "" + "  [ " + bdPercent + "%" + " ]");

		((ViewPager) container).addView(layout, 0);
		// The pager receives the page view itself as the page key.
		return layout;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is built again on notifyDataSetChanged, so a reload shows the new values.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
