/*
 * A RelativeLayout that saves its context and then runs createViews from every constructor,
 * whether the view is inflated from XML or built in code.
 */
package org.UN.PD.MobileApp.view.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * class to show custom bar chart.
 * 
 */
public class CustomBarChart extends RelativeLayout {

	/**
	 * Set before createViews is called so that method can use it when building child views.
	 */
	private Context mContext;

	public CustomBarChart(Context context) {
		super(context);
		this.mContext = context;
		createViews();
	}

	public CustomBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		createViews();
	}

	public CustomBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		createViews();
	}

	private void createViews() {
	}
}
