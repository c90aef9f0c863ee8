/*
 * Base activity that other screens extend to get the side menu. onCreate sets up UtilMethods and
 * the analytics session only while UtilMethods.mActivity is null, and onResume repeats the
 * UtilMethods part. A subclass must call setSideBarList with its DrawerLayout before
 * openMenuOnClick can run, since that handler uses the layout and list stored there.
 */
package org.UN.PD.MobileApp.sidebar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * 
 * Base activity that sets up the sliding side menu and initializes
 * Google Analytics.
 * 
 */

public class SidebarActivity extends Activity {

	private DrawerLayout mDrawerLayout;
	public ListView mDrawerList;
	private final String LOG_V = "SidebarActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Guarded so UtilMethods and analytics are set up once; an analytics failure is only
		// logged and does not stop the activity.
		if (UtilMethods.mActivity == null) {
			UtilMethods.initialize(SidebarActivity.this);
			try {
				AnalyticTracker.googleAnalyticSharedManager().initializeTracker(getApplicationContext());
				AnalyticTracker.googleAnalyticSharedManager().startSession();
			} catch (Exception e) {
				Log.e(LOG_V , "SidebarActivity Analytic Initialize error : " + e.getMessage());
			}
		}
	}

	public void setSideBarList(DrawerLayout mDrawerLayout) {
		this.mDrawerLayout = mDrawerLayout;
		mDrawerList = (ListView) mDrawerLayout.findViewById(R.id.left_drawer);
		// The adapter gets the application context for inflating rows and starting screens, and
		// this activity as the one the first row finishes.
		Left_MenuSliderAdapter adapter = new Left_MenuSliderAdapter(
				getApplicationContext(), Constants.menu_list, Constants.img,
				SidebarActivity.this);
		mDrawerList.setAdapter(adapter);

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		if (UtilMethods.mActivity == null) {
			UtilMethods.initialize(SidebarActivity.this);
		}
	}

	public void openMenuOnClick(View v) {
		mDrawerLayout.openDrawer(mDrawerList);
	}

	public void emptyOnClick(View v) {
		return;
	}
}
