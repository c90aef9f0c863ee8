/*
 * Hosts the extended calendar screen: onCreate recreates the static event and color collections
 * held by ExtendedCalendarView, locks phones to portrait and builds the views in loadLayout, which
 * also wires the reload and back buttons and the sidebar. Lifecycle callbacks coordinate through
 * static flags: onPause and onConfigurationChanged ask the calendar view to remember its date via
 * setChangeDate and raise onPause, and the next onResume then calls forcefullysetDate and clears
 * the flags. onBackPressed nulls the shared collections and resets ConstantDate before finishing,
 * which is why onCreate creates them again first.
 */
package com.daldelor.extendedcalendarview;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.calendar.asynch.LoadEventColorAsynch;
import org.UN.PD.MobileApp.calendar.eventdetail.EventDetailActivity;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.utils.Utils;

public class CalendarActivity extends SidebarActivity {

	private String LOG_TAG = "CalendarActivity";
	// ExtendedCalendarView class object
	ExtendedCalendarView calendar;
	// Calendar instance
	private Calendar cal;
	// DrawerLayout instance
	private DrawerLayout mDrawerLayout;
	private Hashtable<String, String> eventColorCodeList = new Hashtable<String, String>();

	// to check onpause state
	public static boolean onPause = false;
	public static int gridHeight = 0;
	/**
	 * Set by onConfigurationChanged and cleared by onResume once it has restored the date.
	 */
	public static boolean orientationChange = false;
	/**
	 * When true, the next onPause skips setChangeDate and only clears this flag;
	 * onRestoreInstanceState also clears it.
	 */
	public static boolean calendarSideBarClicked = false;
	public static boolean loadCountDownTimerOnce;
	// back, reload and menu buttons
	public ImageView back, reload, menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataManager.sharedManager().activityStack.add(this);
		// The calendar view reads these static collections, and onBackPressed leaves them null, so
		// they must exist again before loadLayout builds the view.
		ExtendedCalendarView.eventlist = new ArrayList<Event>();
		ExtendedCalendarView.dayEventArrayList = new ArrayList<>();
		ExtendedCalendarView.eventColorCodeList = new Hashtable<String, String>();
		ExtendedCalendarView.eventColor_list = new ArrayList<ColorObject>();

		// Phones are locked to portrait
		if (!UtilMethods.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		onPause = false;
		loadCountDownTimerOnce = true;
		// Loading layout
		loadLayout();

		// Google Analytics
		AnalyticTracker.googleAnalyticSharedManager().logEvent("Calendar",
				"Visited");

	}

	// Loading Layout UI
	private void loadLayout() {
		try {
			int displayHeight = Utils
					.getScreenHeight(this.getApplicationContext());
			cal = Calendar.getInstance();

			// Screens taller than 480 get the large layout, and only that path starts loading
			// event colors for the current year in the background; on smaller screens loadColor
			// stays unset.
			if (displayHeight > 480) {
				setContentView(R.layout.activity_extended_large);

				// Loading event colors asynchronously
				this.loadColor = new LoadEventColorAsynch();
				loadColor.setContext(getApplicationContext());
				loadColor.setYear(cal.get(Calendar.YEAR));
				loadColor.execute();
			} else {
				setContentView(R.layout.activity_extended);
			}

			// Reload button for Calendar
			reload = (ImageView) this.findViewById(R.id.image_reload);
			// The listener reads the calendar field at click time, by which point the second try
			// block below has assigned it.
			reload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					calendar.refreshYearCalendar();
				}

			});
			// Back button
			back = (ImageView) this.findViewById(R.id.image_back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onBackPressed();
				}

			});
		} catch (Exception ex) {
			Log.v(LOG_TAG, "CalendarActivity onConfigurationChanged Exception "
					+ ex.getMessage());
		}
		// A separate try so that a failure while wiring the buttons does not stop the drawer and
		// calendar view from being bound.
		try {
			mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
			this.setSideBarList(mDrawerLayout);

			calendar = (ExtendedCalendarView) this.findViewById(R.id.calendar);
			calendar.setActivity(this);

			calendar.setBackgroundColor(Color.WHITE);

			Log.v("ExtendedCalendarView", "Testing Time End ");
		} catch (Exception ex) {
			Log.v(LOG_TAG, "CalendarActivity onConfigurationChanged Exception "
					+ ex.getMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.v(LOG_TAG, "CalendarActivity onResume : onPause" + onPause);

		try {
			// Raised by onPause or onConfigurationChanged; onCreate clears it, so the first resume
			// after creation does not call forcefullysetDate.
			if (onPause) {
				calendar.forcefullysetDate();
				onPause = false;
				orientationChange = false;
			}
			// Rebinding on each resume points the view and sidebar at this instance and at the
			// current drawer, which loadLayout may have replaced.
			calendar.setActivity(this);
			mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
			this.setSideBarList(mDrawerLayout);

		} catch (Exception e) {
			Log.v(LOG_TAG, "CalendarActivity onConfigurationChanged Exception "
					+ e.getMessage());
		}
		// Passing 0 for both animations shows the screen without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(LOG_TAG, "CalendarActivity onConfigurationChanged");
		try {
			// While EventDetailActivity.backPress is set the stored date is left as it is; the
			// inner try keeps a failure here from stopping the layout reload.
			if (!EventDetailActivity.backPress) {
				try {
					calendar.setChangeDate();
				} catch (Exception e) {
					Log.v(LOG_TAG,
							"CalendarActivity onConfigurationChanged calendar.setChangeDate Exception "
									+ e.getMessage());
				}
			}
			orientationChange = true;
			onPause = true;
			// This callback receives the change instead of a restart, so the views are rebuilt
			// here for the new configuration, and the raised onPause flag makes the next onResume
			// restore the date.
			loadLayout();
		} catch (Exception ex) {
			Log.v(LOG_TAG, "CalendarActivity onConfigurationChanged Exception "
					+ ex.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "CalendarActivity onPause");
		try {

			// A sidebar click consumes the flag once and skips saving the date for that single
			// pause.
			if (calendarSideBarClicked) {
				calendarSideBarClicked = false;
			} else {
				calendar.setChangeDate();
			}
		} catch (Exception ex) {
			Log.v(LOG_TAG, "CalendarActivity onPause Exception "
					+ ex.getMessage());
		}
		// Set outside the try so the next onResume restores the date even when setChangeDate
		// threw.
		onPause = true;
	}

	@Override
	public void emptyOnClick(View v) {

	}

	@Override
	public void onBackPressed() {
		Log.v(LOG_TAG, "CalendarActivity onBackPressed resetCalendar");
		try {

			onPause = false;
			// Code that reads these collections after this point and before a new onCreate sees
			// null.
			ExtendedCalendarView.eventlist = null;
			ExtendedCalendarView.dayEventArrayList = null;
			ExtendedCalendarView.eventColorCodeList = null;
			ExtendedCalendarView.eventColor_list = null;

			ConstantDate.resetCalendar();
			calendar = null;
			System.gc();
			ConstantDate.resetCalendar();
		} catch (Exception ex) {
			Log.v(LOG_TAG, "CalendarActivity onBackPressed Exception "
					+ ex.getMessage());
		}
		// Outside the try so the screen closes even if the reset throws.
		finish();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.v(LOG_TAG, "CalendarActivity onRestoreInstanceState ");
		CalendarActivity.calendarSideBarClicked = false;
		onPause = false;
	}

	/**
	 * Created only on the large layout in loadLayout; otherwise null.
	 */
	LoadEventColorAsynch loadColor;
}
