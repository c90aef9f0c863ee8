/*
 * A month-grid calendar widget that shows events kept in a local SQLite store and downloads a
 * year's events over HTTP when that store holds none for the displayed year. Every month change,
 * whether from the buttons, a fling, the date picker or a reload, moves the shared Calendar `cal`
 * to the first of the month and then calls rebuildCalendar, which either queues the download (when
 * `parse` is true) or loads the month from the database on a background task. Download callbacks
 * are passed to `handler`, which records the year's event count, reloads the month and re-enables
 * the controls. The selected date and the displayed month are also written into the static
 * ConstantDate fields, and the month's and day's events are held in static lists that are shared
 * by all instances.
 */
package com.daldelor.extendedcalendarview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.business_opportunites.BusinessSeminarEventDetailMainActivity;
import org.UN.PD.MobileApp.business_opportunites.CommodityDetailMainActivity;
import org.UN.PD.MobileApp.business_opportunites.RequestOfInformationDetailMainActivity;
import org.UN.PD.MobileApp.business_opportunites.TenderEventDetailMainActivity;
import org.UN.PD.MobileApp.calendar.adapter.EventDetailAdapter;
import org.UN.PD.MobileApp.calendar.asynch.LoadEventColorAsynch;
import org.UN.PD.MobileApp.calendar.datepicker.CustomDatePicker;
import org.UN.PD.MobileApp.calendar.eventdetail.EventDetailActivity;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.parser.DataParser;
import org.UN.PD.MobileApp.sqlite.EventDataSource;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.utils.Utils;

/**
 * Custom layout that inflates its own header, grid and day list, and acts as the click listener
 * for the header buttons, the day-click listener for the grid and the listener for the HTTP
 * download.
 */
public class ExtendedCalendarView_gesture extends RelativeLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener, HTTPOperationListener {

	/** used for gesture detection */
	public static final int NO_GESTURE = 0;
	/**
	 * Values for gestureType that choose which fling axis GestureListener reacts to; with
	 * NO_GESTURE it reacts to neither axis.
	 */
	public static final int LEFT_RIGHT_GESTURE = 1;
	public static final int UP_DOWN_GESTURE = 2;

	private int gestureType = NO_GESTURE;

	/**
	 * The displayed month; it is always set to day 1, so DAY_OF_MONTH reads 1 wherever it is used
	 * below.
	 */
	private Calendar cal;
	private ImageView next, prev, reload, back, eventColor;
	private TextView month, month_date;
	private CalendarAdapter mAdapter;
	private OnDayClickListener dayListener;
	private RelativeLayout base, loading;
	private GridView calendar;
	private LoadEventColorAsynch loadColor;
	private Dialog dialog;
	private Activity activity;
	private ListView dayEventList;
	public RelativeLayout relative_topNavigation;
	private static Context context;
	private LinearLayout linear_color_one, linear_color_two;

	HTTPOperation httpOperation;
	private ProgressDialog progess_loading;
	public boolean parse = false;
	private Hashtable<String, String> eventColorCodeList = new Hashtable<String, String>();

	/**
	 * Fling limits in pixels and pixels per second for MyGestureDetector: the horizontal travel
	 * must exceed 120 and the vertical drift must stay within 100.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Static lists shared by all instances: eventlist holds the displayed month's events (filled
	 * by addEventList), and dayEventlist holds the selected day's events, which the day-list click
	 * handler indexes by position.
	 */
	public static ArrayList<Event> eventlist = new ArrayList<Event>();
	public static ArrayList<Event> dayEventlist = new ArrayList<Event>();
	private boolean landscape = false;
	private boolean refresh = false;
	public static int grid_height;
	int header_height, week_height, color_height;

	ArrayList<ColorObject> eventColor_list = new ArrayList<ColorObject>();

	private GestureDetector gestureDetector;

	View.OnTouchListener gestureListener;

	/**
	 * Detector that drives GestureListener; it is built during field initialisation, so it takes
	 * whatever value the static context field holds at that moment.
	 */
	private final GestureDetector calendarGesture = new GestureDetector(
			ExtendedCalendarView_gesture.context, new GestureListener());

	/**
	 * A Handler created without a Looper binds to the thread that constructs the view, so download
	 * results from the worker thread are handled here on that thread. Success and failure messages
	 * are handled in the same way.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			onClickEnable(true);
			Bundle bundle = msg.getData();
			String string = bundle.getString("message");

			// Caches the number of stored events for the displayed year in
			// ConstantDate.yearEventSize, keyed by year, and then reloads the month from the
			// database rather than from the network.
			Integer event_size = new EventDataSource(context)
					.getEventReadByYearOperation(cal.get(Calendar.YEAR));
			Integer year = cal.get(Calendar.YEAR);

			ConstantDate.yearEventSize.put(year, event_size);
			new LoadMonthEventAsynch().execute();
			progess_loading.dismiss();

		}
	};

	/**
	 * All three constructors store the context in the static field before init(), because init and
	 * the static addEventList both read it from there.
	 */
	public ExtendedCalendarView_gesture(Context context) {
		super(context);
		ExtendedCalendarView_gesture.context = context;

		init();
	}

	public ExtendedCalendarView_gesture(Context context, AttributeSet attrs) {
		super(context, attrs);
		ExtendedCalendarView_gesture.context = context;

		init();
	}

	public ExtendedCalendarView_gesture(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		ExtendedCalendarView_gesture.context = context;

		init();
	}

	public void setActivity(Activity act) {

		activity = act;
	}

	public void setMonthTextBackgroundDrawable(Drawable obj) {
	}

	/**
	 * Builds the whole view. It picks the starting month, inflates one of two layouts depending on
	 * screen height, wires the buttons by numeric id to onClick, sets up the grid and the day
	 * list, and then either loads the month from SQLite or starts the year download when that year
	 * has no stored events.
	 */
	private void init() {
		cal = Calendar.getInstance();
		Log.v("ExtendedCalendarView", " Constant 1Date : " + ConstantDate.day
				+ " : Month : " + ConstantDate.month + " : Year : "
				+ ConstantDate.year);
		// When isDateUnset() is true the view opens on the current month; otherwise it opens
		// on the month stored in ConstantDate.
		if (ConstantDate.isDateUnset()) {

			// Pins the date to the first of the current month so the grid always starts from day
			// 1.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
			Log.v("ExtendedCalendarView", " Constant 1Date : Default");
		} else {
			cal.set(ConstantDate.year, ConstantDate.month, 1);
			Log.v("ExtendedCalendarView", " Constant 1Date set: "
					+ ConstantDate.day + " : Month : " + ConstantDate.month
					+ " : Year : " + ConstantDate.year);

		}

		// Publishes the starting year and month into ConstantDate before any loading begins.
		ConstantDate.setCalendarConstant(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		if (eventlist.size() > 0) {

			eventlist.clear();
		}

		// This resource flag chooses the two-pane behaviour: a tapped day fills the in-page list
		// instead of opening EventDetailActivity.
		landscape = getResources().getBoolean(R.bool.isTablet_lanscape);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View superView = null;

		int screenHeight = Utils.getScreenHeight(context);

		// Screens taller than 480 px get the layout with the two colour-legend rows; shorter
		// screens get the compact layout and show the legend through the colour button's dialog.
		if (screenHeight > 480) {

			superView = (View) inflater.inflate(
					R.layout.activity_month_landscape, null);
		} else {

			superView = (View) inflater.inflate(R.layout.activity_month, null);
		}

		if (screenHeight > 480) {

			linear_color_one = (LinearLayout) superView
					.findViewById(R.id.calendar_color_code_one);

			linear_color_two = (LinearLayout) superView
					.findViewById(R.id.calendar_color_code_two);
		}

		int screen_height = Utils.getScreenHeight(context);

		int header_height = context.getResources().getDimensionPixelSize(
				R.dimen.header_height);
		int top_navigation = context.getResources().getDimensionPixelSize(
				R.dimen.calendar_top_navigation);
		int color_height = 0;
		if (screenHeight > 480) {
			color_height = context.getResources().getDimensionPixelSize(
					R.dimen.calendar_footer_calendar);
		}

		int week_height = context.getResources().getDimensionPixelSize(
				R.dimen.calendar_week_height);
		// Grid height is the screen height minus the header, legend, weekday row and navigation
		// bar, minus 30 more. For example, 1280 - 100 - 60 - 40 - 80 - 30 = 970.
		ExtendedCalendarView.grid_height = screen_height - header_height - color_height
				- week_height - top_navigation - 30;

		Log.v("ExtendedCalendarView", " Constant header_height: "
				+ header_height + " : week_height : " + week_height
				+ " : color_height : " + color_height + " : top_navigation : "
				+ top_navigation);

		// One progress dialog is reused for every download; callEventAPI shows it and the handler
		// dismisses it.
		progess_loading = new ProgressDialog(context);
		progess_loading.setTitle("Loading");
		progess_loading.setMessage("Please Wait...");
		progess_loading.setCanceledOnTouchOutside(false);

		// Cancelling the dialog cancels the request and detaches the listener so that no callback
		// arrives afterwards. The rebuild then loads from the database, because callEventAPI has
		// already reset parse to false.
		progess_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Only acts while a request is in flight; otherwise cancelling just closes the
				// dialog.
				if (httpOperation != null) {
					httpOperation.cancel();
					httpOperation.setListener(null);
					httpOperation = null;
					rebuildCalendar();
					onClickEnable(true);

				}
			}
		});

		base = new RelativeLayout(context);
		relative_topNavigation = (RelativeLayout) superView
				.findViewById(R.id.top_navigation);

		relative_topNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		month_date = (TextView) superView.findViewById(R.id.month_date);

		eventColor = (ImageView) superView.findViewById(R.id.detail_button);
		// These numeric ids are the cases that onClick switches on: 1 previous, 2 month title, 3
		// next, 5 colour list, 6 reload, 7 back.
		eventColor.setId(5);
		eventColor.setOnClickListener(this);

		if (Utils.getScreenHeight(context) > 480)
			eventColor.setVisibility(View.GONE);

		reload = (ImageView) superView.findViewById(R.id.image_reload);

		reload.setId(6);
		reload.setOnClickListener(this);

		back = (ImageView) superView.findViewById(R.id.image_back);

		back.setId(7);
		back.setOnClickListener(this);

		prev = (ImageView) superView.findViewById(R.id.prev);

		prev.setId(1);
		prev.setOnClickListener(this);

		month = (TextView) superView.findViewById(R.id.month_title);
		month.setId(2);

		month.setTextAppearance(context, android.R.style.TextAppearance_Large);

		month.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
				Locale.getDefault()) + " " + cal.get(Calendar.YEAR));

		month.setTextSize(25);

		month.setOnClickListener(this);

		next = (ImageView) superView.findViewById(R.id.next_button);
		next.setId(3);

		next.setOnClickListener(this);

		calendar = (GridView) superView.findViewById(R.id.gridView_calendar);

		calendar.setVerticalSpacing(0);
		calendar.setHorizontalSpacing(0);

		calendar.setNumColumns(7);// 7 Day in a week

		calendar.setDrawSelectorOnTop(true);

		mAdapter = new CalendarAdapter(context, cal);

		calendar.setAdapter(mAdapter);

		// This touch listener is replaced later in init by the MyGestureDetector listener, because
		// a View holds only one OnTouchListener.
		calendar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return calendarGesture.onTouchEvent(event);
			}
		});

		dayEventList = (ListView) superView.findViewById(R.id.listView_event);

		dayEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Log.v("ExtendedCalendarView", "dayEventList onclick : " + position);

				// The position indexes the static dayEventlist, which must stay in step with the
				// adapter that LoadDayEventListAsynch set on this list.
				Event event = dayEventlist.get(position);

				Log.v("ExtendedCalendarView",
						"dayEventList onclick EventName : " + event.getName()
								+ " : Event Type : " + event.getType());

				// The event type string chooses the detail screen and the extra keys it gets; any
				// other type, including hq_holiday, opens nothing.
				if (event.getType().equalsIgnoreCase(
						"expression_of_interest")) {

					Intent intent = new Intent(context,
							CommodityDetailMainActivity.class);

					intent.putExtra("commodity_nid", event.getNid());
					intent.putExtra("commodity_title", event.getName());

					context.startActivity(intent);

				} else if (event.getType().equalsIgnoreCase(
						"request_for_information")) {

					Intent intent = new Intent(context,
							RequestOfInformationDetailMainActivity.class);

					intent.putExtra("rfi_nid", event.getNid());
					intent.putExtra("rfi_title", event.getName());

					context.startActivity(intent);

				} else if (event.getType().equalsIgnoreCase("tender")) {

					Intent intent = new Intent(context,
							TenderEventDetailMainActivity.class);

					intent.putExtra("nid", event.getNid());
					intent.putExtra("title", event.getName());

					context.startActivity(intent);

				} else if (event.getType().equalsIgnoreCase("business_seminar")) {

					Intent intent = new Intent(context,
							BusinessSeminarEventDetailMainActivity.class);

					intent.putExtra("nid", event.getNid());
					intent.putExtra("title", event.getName());

					context.startActivity(intent);

				} else if (event.getType().equalsIgnoreCase("hq_holiday")) {

				}
			}
		});

		loading = (RelativeLayout) superView.findViewById(R.id.loading);

		loading.setVisibility(View.INVISIBLE);

		// Dismissing a dialog that is not showing has no effect, so this only makes sure it starts
		// hidden.
		progess_loading.dismiss();
		// In the two-pane layout the day list opens on the first of the displayed month.
		if (landscape) {

			String month_formatted = ConstantDate.getMonthName(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			Log.v("ExtendedCalendarView", " month_formatted : "
					+ month_formatted);

			month_date.setText(month_formatted);
			new LoadDayEventListAsynch().execute(
					cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR));
		}

		// The tapped day is stored in ConstantDate before either branch, so the month and the day
		// stay selected for later rebuilds.
		calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Log.v("ExtendedCalendarView", "I clicked Day :" + "123");

				Day day = (Day) mAdapter.getItem(position);

				Log.v("ExtendedCalendarView", "I clicked Day :" + day.getDay()
						+ " Month : " + day.getMonth() + " Year : "
						+ day.getYear());

				day.getDay();
				ConstantDate.day = day.getDay();
				ConstantDate.month = day.getMonth();
				ConstantDate.year = day.getYear();

				if (landscape) {
					EventDetailAdapter.enableAnimation = true;
					String monthName = ConstantDate.getMonthName(day.getYear(), day.getMonth(),
							day.getDay());
					Log.v("ExtendedCalendarView", " month_formatted : "
							+ monthName);

					month_date.setText(monthName);
					new LoadDayEventListAsynch().execute(day.getDay(),
							day.getMonth(), day.getYear());
				} else {

					EventDetailAdapter.enableAnimation = true;

					Intent intent = new Intent(context,
							EventDetailActivity.class);

					context.startActivity(intent);
				}

			}
		});
		// The inflated layout must be attached before the colour legend rows are filled.
		addView(superView);
		if (Utils.getScreenHeight(context) > 480)
			loadColorDataBottom();
		else
			loadColorCodeForPickerSmallDevice();

		// A stored count of zero for the year means nothing has been downloaded yet, so the year
		// is fetched; otherwise the month is read from SQLite.
		int year_event_size = new EventDataSource(context)
				.getEventReadByYearOperation(cal.get(Calendar.YEAR));

		Log.v("ExtendedCalendarView", "year_event_size : " + year_event_size);

		if (year_event_size > 0) {
			new LoadMonthEventAsynch().execute();

		} else {
			callEventAPI();
		}
		// This touch listener takes the place of the calendarGesture one set earlier, so grid
		// flings go to MyGestureDetector, which presses the next and previous buttons.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		calendar.setOnTouchListener(gestureListener);

	}
	
	/**
	 * Turns horizontal flings into clicks on the next and previous buttons, so a fling also gets
	 * the fade animation from onClick.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 100 px vertically is ignored. For example, with a
				// start x of 400 and an end x of 250 the travel is 150 > 120, and with a velocity
				// of 300 > 200 the next button is pressed. Any exception, such as a null start
				// event, is swallowed.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					next.performClick();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					prev.performClick();
				}
			} catch (Exception e) {
				// nothing
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Starts the colour-loading task for the displayed year; on small screens the result is read
	 * later, when the colour dialog is built.
	 */
	private void loadColorCodeForPickerSmallDevice() {

		loadColor = new LoadEventColorAsynch();
		loadColor.setContext(context);
		loadColor.setYear(cal.get(Calendar.YEAR));
		loadColor.execute();
	}

	/**
	 * Starts the colour task and then builds the legend from whatever list the task returns at
	 * that moment; later refreshes rebuild the legend from the list again.
	 */
	private void loadColorDataBottom() {

		loadColor = new LoadEventColorAsynch();
		loadColor.setContext(context);
		loadColor.setYear(cal.get(Calendar.YEAR));
		loadColor.execute();
		eventColorCodeList.clear();

		eventColor_list = loadColor.getEventColorList();

		eventColor_list = loadColor.getEventColorList();

		Log.v("CalendarActivity",
				"eventColorCodeList size : " + eventColor_list.size());

		// Parallel arrays: color holds the code passed to Color.parseColor, and values holds the
		// type key given to CalendarUtil.getEventType.
		String[] color = new String[eventColor_list.size()];
		String[] values = new String[eventColor_list.size()];

		Log.v("ExtendedCalendarView", "I selected Popup 123"
				+ eventColor_list.size());

		for (int i = 0; i < eventColor_list.size(); i++) {

			ColorObject ob = eventColor_list.get(i);

			values[i] = ob.color_value;
			color[i] = ob.color_code;
		}

		// Both rows are emptied first so that repeated refreshes do not stack duplicate legend
		// entries.
		try {
			linear_color_one.removeAllViews();
			linear_color_two.removeAllViews();
		} catch (Exception e) {
			Log.v("ExtendedCalendarView",
					"Exception deletion child from color layout" + e.getMessage());
		}

		for (int i = 0; i < eventColor_list.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.row_event_color, null);
			LinearLayout color_actual = (LinearLayout) view
					.findViewById(R.id.event_color);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			layoutParams.setMargins(5, 0, 10, 0);

			view.setLayoutParams(layoutParams);

			// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
			color_actual.setBackgroundColor(Color.parseColor(color[i]));

			TextView title = (TextView) view.findViewById(R.id.event_title);
			title.setText(CalendarUtil.getEventType(values[i]));

			// The first three entries go in the first row and the rest in the second; for example,
			// five colours split 3 and 2.
			if (i <= 2) {

				linear_color_one.addView(view);
			} else {
				linear_color_two.addView(view);
			}

		}
	}

	/**
	 * Grid item handler used once setOnDayClickListener has installed it; it forwards the tapped
	 * Day to the registered listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		Log.v("ExtendedCalendarView", "I clicked Day 123:");

		if (dayListener != null) {
			Day day = (Day) mAdapter.getItem(position);
			Log.v("ExtendedCalendarView", "I clicked Day :" + day.getDay()
					+ " Month : " + day.getMonth() + " Year : " + day.getYear());
			// Cells whose day is 0 are not forwarded.
			if (day.getDay() != 0)
				dayListener.onDayClicked(parent, v, position, id, day);
		}
	}

	/**
	 * Does nothing when the grid does not exist yet. Otherwise it replaces init's grid click
	 * handler, so the ConstantDate updates and the two-pane behaviour from init no longer run.
	 */
	public void setOnDayClickListener(OnDayClickListener listener) {

		if (calendar != null) {
			dayListener = listener;

			Log.v("ExtendedCalendarView", "I clicked Day :");

			// The grid now calls onItemClick of this class for each tap.
			calendar.setOnItemClickListener(this);

		}
	}

	@Override
	public void onClick(View v) {
		Log.v("ExtendedCalendarView", "I clicked Day :");

		// Dispatches on the numeric ids set in init; 1 and 3 fade the grid in over one second
		// before changing month.
		switch (v.getId()) {

		case 1:
			AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);

			alpha.setDuration(1000); // Make 1 sec
			calendar.startAnimation(alpha);

			previousMonth();

			break;
		case 2:
			showDatePicker();
			break;
		case 3:
			alpha = new AlphaAnimation(0.0F, 1.0F);

			alpha.setDuration(1000); // Make 1 sec
			calendar.startAnimation(alpha);

			nextMonth();

			break;
		case 5:
			showEventColorList();
			break;
		case 6:

			// Reload forces the download and sets refresh, which callEventAPI passes to
			// HTTPOperation and then clears.
			parse = true;
			refresh = true;
			rebuildCalendar();
			break;
		case 7:
			Log.v("ExtendedCalendarView", "I clicked Back :");
			// Resets the shared calendar constants before closing the activity given to
			// setActivity; activity must be set before back is pressed.
			ConstantDate.resetCalendar();
			activity.finish();
			break;

		// Any other id tries to hide the colour dialog; the exception covers the case where it was
		// never created.
		default:
			Log.v("ExtendedCalendarView", "I clicked default :");

			try {
				dialog.hide();
			} catch (Exception e) {
			}
			break;
		}

	}

	/**
	 * Moves the view to the year and month in ConstantDate and rebuilds it, downloading when that
	 * year has no stored events.
	 */
	public void forcefullysetDate() {

		Log.v("ExtendedCalendarView", "Forcefully day ; " + ConstantDate.day
				+ " month : " + ConstantDate.month + " Year : "
				+ ConstantDate.year);

		cal.set(ConstantDate.year, ConstantDate.month, 1);

		// Decides before rebuildCalendar whether the network is needed.
		parse = checkEventParse();

		rebuildCalendar();
	}

	/**
	 * Opens a picker without a day field; only the chosen month and year are used, in
	 * myDateListener.
	 */
	private void showDatePicker() {

		Log.v("ExtendedCalendarView", "I selected Popup"
				+ eventColorCodeList.size());

		DatePickerDialog out_dialog = CustomDatePicker
				.createDialogWithoutDateField(context, myDateListener);
		out_dialog.setTitle("");
		out_dialog.show();

	}

	/**
	 * Moves to the first of the picked month; in both branches parse ends up taken from
	 * checkEventParse, so the stored count for the year decides whether a download happens.
	 */
	DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

			Log.v("ExtendedCalendarView", "DatePicker Called " + year + " : "
					+ monthOfYear);

			cal.set(year, monthOfYear, 1);

			int year_event_size = new EventDataSource(context)
					.getEventReadByYearOperation(year);
			if (year_event_size == 0) {

				parse = true;
				parse = checkEventParse();
				rebuildCalendar();
			} else {

				parse = false;
				parse = checkEventParse();

				rebuildCalendar();
			}
		}
	};

	/**
	 * Builds a new dialog for each press and keeps it in `dialog` so that onTouchEvent and the
	 * default click case can close it.
	 */
	private void showEventColorList() {

		dialog = createDialogue();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Lists each event colour with its label from the colour task's current list; tapping a row or
	 * Cancel only closes the dialog.
	 */
	public Dialog createDialogue() {

		AlertDialog.Builder alert_box = new AlertDialog.Builder(context);

		// loadColor is set in init before any button is clickable, so it is not null here.
		eventColor_list = loadColor.getEventColorList();

		String[] color = new String[eventColor_list.size()];
		String[] values = new String[eventColor_list.size()];

		Log.v("ExtendedCalendarView", "I selected Popup 123"
				+ eventColor_list.size());

		for (int i = 0; i < eventColor_list.size(); i++) {

			ColorObject ob = eventColor_list.get(i);
			values[i] = ob.color_value;
			color[i] = ob.color_code;
		}

		EventColorArrayAdapter adapter = new EventColorArrayAdapter(context,
				values, color);

		alert_box
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		return alert_box.create();
	}

	/**
	 * Row adapter with parallel label and colour arrays of equal length, as built in
	 * createDialogue.
	 */
	public class EventColorArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] values;
		private final String[] color;

		public EventColorArrayAdapter(Context context, String[] values,
				String[] color) {
			super(context, R.layout.row_event_color, values);
			this.context = context;
			this.values = values;
			this.color = color;
		}

		/**
		 * A new row is inflated for every position, so convertView is not reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row_event_color, parent,
					false);
			LinearLayout color_actual = (LinearLayout) rowView
					.findViewById(R.id.event_color);
			color_actual.setBackgroundColor(Color.parseColor(color[position]));

			TextView title = (TextView) rowView.findViewById(R.id.event_title);
			title.setText(values[position]);

			return rowView;
		}
	}

	/**
	 * An outside touch closes the colour dialog; the method always returns false, so no touch is
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dialog.dismiss();
			return false;
		}
		return false;

	}

	/**
	 * Wraps at the year boundary: from January (month 0) it goes to December of the previous year.
	 * Otherwise it steps back one month, with day 1 kept.
	 */
	private void previousMonth() {
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) - 1),
					cal.getActualMaximum(Calendar.MONTH), 1);
		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);

		}

		parse = checkEventParse();
		rebuildCalendar();
	}

	/**
	 * Wraps forward at the year boundary: December (month 11) becomes January of the next year.
	 */
	private void nextMonth() {

		if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) + 1),
					cal.getActualMinimum(Calendar.MONTH), 1);
		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);

		}

		Log.v("ExtendedCalendarView", " nextMonth Year : "
				+ cal.get(Calendar.YEAR) + " :  Month :" + month);

		parse = checkEventParse();
		rebuildCalendar();
	}

	/**
	 * Returns true when the year needs downloading, meaning its stored event count is 0 or less. A
	 * failing query leaves the count at 0, so it also returns true.
	 */
	private boolean checkEventParse() {

		int year_event_size = 0;
		try {
			year_event_size = new EventDataSource(context)
					.getEventReadByYearOperation(cal.get(Calendar.YEAR));

			Log.v("ExtendedCalendarView", "checkEventParse sqlite year : "
					+ cal.get(Calendar.YEAR) + " : size :" + year_event_size
					+ " : yearEventSize" + ConstantDate.yearEventSize.size());
		} catch (Exception e) {
			Log.v("ExtendedCalendarView", "checkEventParse sqlite Exception : ");
		}
		Log.v("ExtendedCalendarView", "checkEventParse sqlite year : size "
				+ cal.get(Calendar.YEAR) + " : size : " + year_event_size
				+ " : yearEventSize" + ConstantDate.yearEventSize.size());

		if (year_event_size <= 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Applies cal to ConstantDate and the title, clears the month's events, then either queues the
	 * year download or starts the SQLite month load, and redraws the grid at once.
	 */
	private void rebuildCalendar() {

		ConstantDate.setCalendarConstant(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));

		Log.v("ExtendedCalendarView", "rebuildCalendar");

		// eventlist is cleared here so the immediate redraw below shows no events from the
		// previous month.
		if (month != null) {

			Log.v("ExtendedCalendarView", "rebuildCalendar month not null");
			month.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
					Locale.getDefault()) + " " + cal.get(Calendar.YEAR));

			Log.v("ExtendedCalendarView",
					"Calendar.MONTH : " + Calendar.MONTH + " Year "
							+ cal.get(Calendar.YEAR));

			int actual = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
			eventlist.clear();
		}

		if (parse) {

			callEventAPI();

		} else
			new LoadMonthEventAsynch().execute();

		// This redraw runs before the asynchronous load finishes; LoadMonthEventAsynch redraws
		// again once the events arrive.
		refreshCalendar();
	}

	/**
	 * Loads the displayed month's events from SQLite on a worker thread and redraws the grid when
	 * it is done.
	 */
	private class LoadMonthEventAsynch extends AsyncTask<Void, Void, Void> {
		int month;

		public LoadMonthEventAsynch() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Calendar months are 0-based and the query takes 1-based months, so March (2) becomes
			// 3.
			month = cal.get(Calendar.MONTH) + 1;
			addEventList(month, cal.get(Calendar.YEAR));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Skips the redraw if the user moved to another month while loading. For example, a
			// load started for 3 ends after moving to April, 4 != 3, so it is skipped. Only the
			// month is compared, not the year.
			if (month == cal.get(Calendar.MONTH) + 1) {
				refreshCalendar();
			} else {
				Log.v("ExtendedCalendarView", "Month Change");
			}

		}

	}

	/**
	 * Fling handler whose axis is chosen by setGesture. A right-to-left or bottom-to-top fling
	 * over 120 px at more than 200 px/s moves forward, and the reverse direction moves back.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {

			// Horizontal
			if (gestureType == LEFT_RIGHT_GESTURE) {
				// Right to left
				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					nextMonth();

					return true;
				}
				// Left to right
				else if (e2.getX() - e1.getX() > 120
						&& Math.abs(velocityX) > 200) {
					previousMonth();
					return true;
				}
			}
			// Vertical
			else if (gestureType == UP_DOWN_GESTURE) {
				// Down to up
				if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
					nextMonth();
					return true;
				}
				// Up to down
				else if (e2.getY() - e1.getY() > 120
						&& Math.abs(velocityY) > 200) {
					previousMonth();
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Rebuilds the colour legend or restarts the colour task, then has the adapter recompute its
	 * day cells for cal and redraw.
	 */
	public void refreshCalendar() {

		if (Utils.getScreenHeight(context) > 480)
			loadColorDataBottom();
		else
			loadColorCodeForPickerSmallDevice();

		mAdapter.refreshDays();
		mAdapter.notifyDataSetChanged();
	}

	/** display methods/properties **/

	public void setMonthTextBackgroundColor(int color) {
		base.setBackgroundColor(color);
	}

	public void setMonehtTextBackgroundResource(int resId) {
		base.setBackgroundResource(resId);
	}

	public void setPreviousMonthButtonImageResource(int resId) {
		prev.setImageResource(resId);
	}

	public void setPreviousMonthButtonImageBitmap(Bitmap bitmap) {
		prev.setImageBitmap(bitmap);
	}

	public void setPreviousMonthButtonImageDrawable(Drawable d) {
		prev.setImageDrawable(d);
	}

	public void setNextMonthButtonImageResource(int resId) {
		next.setImageResource(resId);
	}

	public void setNextMonthButtonImageBitmap(Bitmap bitmap) {
		next.setImageBitmap(bitmap);
	}

	public void setNextMonthButtonImageDrawable(Drawable d) {
		next.setImageDrawable(d);
	}

	/**
	 * Expects NO_GESTURE, LEFT_RIGHT_GESTURE or UP_DOWN_GESTURE; any other value makes
	 * GestureListener ignore every fling.
	 */
	public void setGesture(int gestureType) {
		this.gestureType = gestureType;
	}

	/**
	 * Static so the background task can call it; it replaces the shared eventlist with the SQLite
	 * result for a 1-based month and reads the static context.
	 */
	public static void addEventList(int month, int year) {

		if (eventlist.size() > 0) {

			eventlist.clear();
		}

		eventlist = new ArrayList<Event>();
		eventlist = new EventDataSource(context).getEventReadByMonthOperation(
				month, year);
		Log.v("ExtendedCalendarView", "Event size : " + eventlist.size());
	}

	/**
	 * Fetches the displayed year's events and stores them through DataParser; the listener
	 * callbacks then go through handler. Whichever branch runs, parse is reset so that later
	 * rebuilds read from SQLite.
	 */
	private void callEventAPI() {

		Log.v("ExtendedCalendarView",
				"CalendarActivity.orientationChange "
						+ CalendarActivity.orientationChange);

		// After an orientation change the flag is used once and the month is read from the
		// database instead of being downloaded again.
		if (CalendarActivity.orientationChange) {

			CalendarActivity.orientationChange = false;
			new LoadMonthEventAsynch().execute();

			progess_loading.dismiss();
		} else {

			progess_loading.show();

			String url = "https://procurement.example/ws/events/getEventsOfYear?year="
					+ cal.get(Calendar.YEAR);

			Log.v("ExtendedCalendarView", " Next Year URL : " + url);

			// Controls stay disabled until handler re-enables them, so no month change can start a
			// second request during the download.
			onClickEnable(false);

			// GET request, cached for one week (in seconds)
			httpOperation = new HTTPOperation(url, HTTPOperation.HTTP_GET, refresh, Constants.DATABASE_EXPIRY_CALENDAR);

			httpOperation.setListener(this);

			OperationQueue.sharedQueue().addOperationToMultiExecutor(
					httpOperation);

			// A forced reload applies to this one request only.
			refresh = false;
		}
		parse = false;
	}

	/**
	 * Queries SQLite for one day; it expects a 1-based month.
	 */
	private ArrayList<Event> loadDayEventList(int day, int month, int year) {

		EventDataSource source = new EventDataSource(context);

		return source.getEventReadByDayOperation(day, month, year);
	}

	/**
	 * Called by the HTTP operation when the body arrives; it parses the response into the database
	 * for the year in ConstantDate and then signals handler.
	 */
	@Override
	public void downloadFinished(byte[] data, HTTPOperation operation) {

		String response = new String(data);

		Log.v("UNPD Logs",
				" downloadFinished " + operation.getResponseCode());

		Log.v("UNPD Logs", " downloadFinished " + response);

		// DataParser reads its context from a static field, so it must be set before parseEvent.
		DataParser.context = context;
		DataParser.parseEvent(response, ConstantDate.year);

		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("message", "Success");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	/**
	 * On failure, the network dialog is posted to the main looper only when the network was
	 * unavailable; the same handler message then restores the controls and loads from the
	 * database.
	 */
	@Override
	public void downloadFailed(HTTPOperation operation) {

		if (operation.isNetworkNotAvailable()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					UtilMethods.showNetworkErrorDialog(activity);
				}
			});
		}

		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("message", "Fail");
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Enables or disables all seven interactive controls together, to block input while a download
	 * runs.
	 */
	private void onClickEnable(boolean flag) {

		if (flag) {
			dayEventList.setEnabled(true);
			month.setEnabled(true);
			calendar.setEnabled(true);
			next.setEnabled(true);
			prev.setEnabled(true);
			eventColor.setEnabled(true);
			reload.setEnabled(true);
		} else {
			dayEventList.setEnabled(false);
			month.setEnabled(false);
			calendar.setEnabled(false);
			next.setEnabled(false);
			prev.setEnabled(false);
			eventColor.setEnabled(false);
			reload.setEnabled(false);
		}
	}

	/**
	 * Loads one day's events off the UI thread and then fills the day list; execute takes day,
	 * 0-based month and year, in that order.
	 */
	public class LoadDayEventListAsynch extends AsyncTask<Integer, Void, Void> {
		int month;
		ArrayList<Event> dayEvents;

		@Override
		protected Void doInBackground(Integer... params) {

			// The local month shadows the field, which stays unset.
			int day = params[0];
			int month = params[1];
			int year = params[2];

			Log.v("ExtendedCalendarView", "day ; " + day + " month : " + month
					+ " Year : " + year);

			// Converts the 0-based Calendar month to the 1-based month loadDayEventList expects.
			dayEvents = loadDayEventList(day, month + 1, year);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The shared list the click handler reads is replaced here, on the UI thread.
			dayEventlist = dayEvents;
			Log.v("ExtendedCalendarView", "day event size; "
					+ dayEventlist.size());

			// Builds the parallel arrays EventDetailAdapter takes; index i in each array refers to
			// the same event.
			String[] name = new String[dayEventlist.size()];
			String[] color = new String[dayEventlist.size()];
			String[] event_type = new String[dayEventlist.size()];
			String[] event_nid = new String[dayEventlist.size()];

			for (int i = 0; i < dayEventlist.size(); i++) {
				Event event = dayEventlist.get(i);

				name[i] = event.getName();
				color[i] = event.getColor();

				event_type[i] = event.getType();
				event_nid[i] = event.getNid();
			}

			EventDetailAdapter adapter = new EventDetailAdapter(context, name,
					color, event_type, event_nid);
			dayEventList.setAdapter(adapter);
			// Stops the parent from intercepting touches that start on the list, so scrolling the
			// list is not taken over by the enclosing layout.
			dayEventList.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					view.getParent().requestDisallowInterceptTouchEvent(true);

					return false;
				}
			});
		}

	}

	/**
	 * Callback for taps on grid cells whose day is not 0, registered through
	 * setOnDayClickListener.
	 */
	public interface OnDayClickListener {

		public void onDayClicked(AdapterView<?> adapter, View view,
				int position, long id, Day day);
	}

}
