/*
 * Drives a pie chart and backs a gallery that shows one bitmap label per PCObject.
 * setElementsArray copies the object references, sums their values, builds one chart entry per
 * object with a blank label, writes each object's percentage of the total, and replaces the chart
 * data. getView lays out a label view off-screen, renders it to a bitmap and returns it in an
 * ImageView. evaluatePercentageForOtherObjs divides by the total from the last setElementsArray
 * call, so it must run after that call.
 */
package org.UN.PD.MobileApp.statistics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class PCAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<PCObject> mElements;

	/**
	 * The sum of the values from the last setElementsArray call; it is 0.0 until that call.
	 */
	private Double totalOfElements = 0.0;
	private PieChart mChart;

	/**
	 * Slices take these 42 colors in order; MPAndroidChart picks a slice color by index modulo the
	 * list size, so slice 43 reuses the first color.
	 */
	private int[] colors = { Color.parseColor("#F69B00"),
			Color.parseColor("#81C31D"), Color.parseColor("#3EADDB"),
			Color.parseColor("#E54273"), Color.parseColor("#948D8B"),
			Color.parseColor("#3366CC"), Color.parseColor("#793814"),
			Color.parseColor("#FF9900"), Color.parseColor("#990099"),
			Color.parseColor("#737a8c"), Color.parseColor("#ff2403"),
			Color.parseColor("#d1d1d1"), Color.parseColor("#f0804d"),
			Color.parseColor("#fffa63"), Color.parseColor("#c29e10"),
			Color.parseColor("#ccf786"), Color.parseColor("#ffd9f2"),
			Color.parseColor("#7b9c72"), Color.parseColor("#fab0a0"),
			Color.parseColor("#00ab75"), Color.parseColor("#f5366f"),
			Color.parseColor("#c0f2fc"), Color.parseColor("#555db5"),
			Color.parseColor("#b1fc00"), Color.parseColor("#b0589d"),
			Color.parseColor("#00c4a7"), Color.parseColor("#b33da5"),
			Color.parseColor("#fbff00"),
			Color.parseColor("#0066CC"), Color.parseColor("#CCFFFF"),
			Color.parseColor("#FF00FF"), Color.parseColor("#FFFF00"),
			Color.parseColor("#00FFFF"), Color.parseColor("#00CCFF"),
			Color.parseColor("#FF99CC"), Color.parseColor("#99CC00"),
			Color.parseColor("#3366FF"), Color.parseColor("#003366"),
			Color.parseColor("#339966"), Color.parseColor("#333399"),
			Color.parseColor("#333300"), Color.parseColor("#993300") };

	public PCAdapter(Activity activity, PieChart chart) {
		super();
		mActivity = activity;
		mElements = new ArrayList<PCObject>();
		this.mChart = chart;
	}

	public void setElementsArray(ArrayList<PCObject> array) {

		mElements.clear();
		// mElements shares the same objects as array, so the percentages set below are the ones
		// getView reads.
		mElements.addAll(array);
		notifyDataSetChanged();

		totalOfElements = 0.0;
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < array.size(); i++) {

			PCObject temp = array.get(i);
			totalOfElements += temp.getValue();
			// Entry index i pairs with xVals[i]; the blank labels leave the slices unlabeled.
			yVals.add(new Entry((float) temp.getValue(), i));
			xVals.add("");

		}
		// Values 30 and 70 give a total of 100, so the shares are 30.0 and 70.0; if every value is
		// 0, double division makes each share NaN.
		for (PCObject temp : array)
			temp.setValuePercentage(temp.getValue() / totalOfElements * 100.0);

		PieDataSet set = new PieDataSet(yVals, "Pie Chart");
		ArrayList<Integer> tempColors = new ArrayList<Integer>();
		for (int color : colors)
			tempColors.add(color);

		for (int i = 0; i < colors.length; i++)
			Log.d("App Logs", "colors " + colors[i]
					+ "  colors[i % colors.length] "
					+ colors[i % colors.length]);
		set.setColors(colors);

		set.setSliceSpace(0);
		// A highlighted slice is drawn pushed 10 units out from the center.
		set.setSelectionShift(10f);

		PieData data = new PieData(xVals, set);

		mChart.clear();
		mChart.setData(data);
		// Clears any highlight so that an old selection index does not point into the new data.
		mChart.highlightValues(null);
		mChart.invalidate();

	}

	/**
	 * The others are not drawn in the chart; a value of 50 against a charted total of 200 gets
	 * 25.0.
	 */
	public void evaluatePercentageForOtherObjs(ArrayList<PCObject> others) {

		Log.d("App Logs", "totalOfElements " + totalOfElements);
		for (PCObject temp : others) {
			temp.setValuePercentage(temp.getValue() / totalOfElements * 100.0);

		}

	}

	@Override
	public int getCount() {
		return mElements.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused; the view is measured
		// at its natural size and laid out so the drawing cache has something to render.
		View view = View.inflate(mActivity, R.layout.statistics_piechart_coverflow,
				null);
		view.setDrawingCacheEnabled(true);
		view.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		TextView txtCF_Title = (TextView) view
				.findViewById(R.id.txtCoverflowTitle);
		TextView txtCF_subTitle = (TextView) view
				.findViewById(R.id.txtCoverflowSubTitle);

		PCObject currElement = mElements.get(position);

		txtCF_Title.setText(currElement.getName());

		BigDecimal bdPercent = UtilMethods.truncateDecimal(currElement
				.getValuePercentage());

		// This uses the same zero rule as the pager label: a truncated 0.00 prints as "0 %".
		if (bdPercent.compareTo(BigDecimal.ZERO) == 0)
			txtCF_subTitle.setText(UtilMethods.convertToCurrency(""
					+ currElement.getValue())
					+ "  [ " + 0 + " " + "%" + " ]");
		else
			txtCF_subTitle.setText(UtilMethods.convertToCurrency(""
					+ currElement.getValue())
					+ "" + "  [ " + bdPercent + "%" + " ]");

		// Render the laid-out view into a bitmap shown by the gallery item
		view.buildDrawingCache(true);
		view.buildDrawingCache();
		// Copies the cache bitmap so the image does not depend on the view's cache afterwards.
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());

		ImageView img = new ImageView(mActivity);
		img.setImageBitmap(bm);
		// The 260×260 gallery cell holds the bitmap; CENTER_INSIDE only scales it down when it is
		// larger than the cell.
		img.setLayoutParams(new Gallery.LayoutParams(260, 260));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		((BitmapDrawable) img.getDrawable()).setAntiAlias(true);

		return img;
	}
}
