package com.daldelor.extendedcalendarview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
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
import org.UN.PD.MobileApp.utils.CustomSharedPreference;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.utils.Utils;

public class ExtendedCalendarView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener ,HTTPOperationListener{

	private GridView calendar;
	/**
	 * The single Calendar shared by all pages and kept on day one of a month; calendarOperation
	 * moves it as pages are created, and LoadMonthEventAsynch moves it briefly while refilling a
	 * grid.
	 */
	private Calendar cal;
	private TextView monthTitle;
	/**
	 * Holds the CalendarAdapter of whichever page instantiateItem built last, which the day-click
	 * handler notifies.
	 */
	private CalendarAdapter mAdapter;
	/**
	 * Static map from each ColorObject's color_value to its color_code, filled by
	 * loadColorDataBottom; the legend parses the color_code values with Color.parseColor.
	 */
	public static Hashtable<String, String> eventColorCodeList = new Hashtable<String, String>();
	private RelativeLayout loading;
	private ImageView next;
	private ImageView prev;
	private ImageView eventColor;
	private Dialog dialog;
	private View layout_month;
	/**
	 * Static list of one month's events; LoadMonthEventAsynch and addEventList replace the whole
	 * list rather than adding to it.
	 */
	public static ArrayList<Event>eventlist = new ArrayList<Event>();
	/**
	 * Events behind the side day list; that list's item click looks up the event by the clicked
	 * position in this list.
	 */
	public  static ArrayList<Event>dayEventArrayList = new ArrayList<Event>();
	/**
	 * Static, so every instance shares the Context passed to the most recent constructor; the
	 * static addEventList depends on it.
	 */
	private static Context context;
	private ListView dayEventList;
	public RelativeLayout relative_topNavigation;
	private LoadEventColorAsynch loadColor;
	static public ArrayList<ColorObject> eventColor_list= new ArrayList<ColorObject>();
	private TextView month_date_landscape_right;
	private ProgressDialog progess_loading;
	HTTPOperation httpOperation;
	DrawerLayout mDrawerLayout;
	private Activity activity;
	public boolean changeMonthDatePicker=false;
	public boolean parse=false;
	public static int grid_height;
	/**
	 * Network-unavailable download failures since the last init; the network error dialog appears
	 * from the third one on.
	 */
	public int offlineFailureCount=0;
	private boolean landscape=false;
	/**
	 * When true, the next callEventAPI request skips the cache; refreshYearCalendar sets it and
	 * each request clears it.
	 */
	private boolean refresh=false;
	private LinearLayout linear_color_one,linear_color_two;
	public boolean instantiateItem=true;
	/**
	 * The pager has 1000 pages and opens on the middle one, 500, so about 500 months can be
	 * reached in each direction; lastPageSelected is the page position that cal currently
	 * represents, and instantiateItem measures new positions against it.
	 */
	int viewPagerMax=1000;
	private final int scrollPageLimit = viewPagerMax/2;
	private int lastPageSelected = scrollPageLimit;
	/**
	 * Set when a page is selected and consumed when scrolling goes idle, so the header title
	 * updates once per page change.
	 */
	private boolean viewPageChanged = false;
	private boolean downloadFailed = true;
	private ViewPager viewPager;
	public boolean datePickerSelected = false;
	int header_height;
	public static FrameLayout mTempDay;
	/**
	 * True from a page's creation until LoadMonthEventAsynch finishes; prev and next are ignored
	 * while it is set.
	 */
	public boolean pagerItemCreation=false;
	int color_height;
	int week_height;

	/**
	 * @param activity The activity
	 */
	public void setActivity(Activity activity) {
		// The activity is used for the network error dialog, showDownloadFailed and for finishing
		// on click id 7.
		this.activity = activity;
	}
	
	/*
	 * This drawerLayout comes from the main activity of application
	 * */
	public void setDrawerLayout(DrawerLayout layout) {
		this.mDrawerLayout = layout;
	}

	/**
	 * Each constructor stores the Context in the static field before init, because init and the
	 * static helpers read it from there.
	 */
	public ExtendedCalendarView(Context c) {
		super(c);
		this.context=c;
		init();
	}
	
	public ExtendedCalendarView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context=c;
		init();
	}
	
	public ExtendedCalendarView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		this.context = c;
		init();
	}
	
	public void setChangeDate(){
		// Reads the month and year tag from the grid on the page on screen and moves cal and
		// ConstantDate's calendar constant to it; any failure, such as the pager not being built
		// yet, is only logged.
		try{
			LinearLayout month_linear=(LinearLayout)viewPager.findViewWithTag(viewPager.getCurrentItem());
			GridView gridView = (GridView)month_linear.findViewById(R.id.gridView_calendar);
			MonthYearTagPager monthYearTag =((MonthYearTagPager)gridView.getTag());
			cal.set(monthYearTag.year, monthYearTag.month, 1);
			Log.v("ExtendedCalendarView", "setChangeDate monthYearTag.year "+monthYearTag.year +"/"+monthYearTag.month);
			ConstantDate.setCalendarConstant(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH));  
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "setOrientationChangeDate Exception "+e.getMessage());
		}

	}
	public void getCurrentMonthYearDatePicker(){
		// Copies the shown page's month and year into ConstantDate's date-picker fields; on
		// failure the fields keep their previous values.
		try{
			LinearLayout month_linear=(LinearLayout)viewPager.findViewWithTag(viewPager.getCurrentItem());
			GridView gridView = (GridView)month_linear.findViewById(R.id.gridView_calendar);
			MonthYearTagPager monthYearTag =((MonthYearTagPager)gridView.getTag());
			ConstantDate.monthDatePicker=monthYearTag.getMonth();
			ConstantDate.yearDatePicker=monthYearTag.getYear();
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "setOrientationChangeDate Exception "+e.getMessage());
		}
	}
	
	/**
	 * Resets the selected date and rebuilds the calendar pager for the current ConstantDate month and year.
	 */
	public void forcefullysetDate(){
		// The selected date is reapplied when the activity is not paused, or when it is paused and
		// a return from the event detail screen is flagged, which is then cleared.
		if(CalendarActivity.onPause){
			if(EventDetailActivity.backPress){
				ConstantDate.setSelectedDate(ConstantDate.day,ConstantDate.month,ConstantDate.year);
				EventDetailActivity.backPress=false;
			}
		}else{
			ConstantDate.setSelectedDate(ConstantDate.day,ConstantDate.month,ConstantDate.year);
		}
		cal.set(ConstantDate.year, ConstantDate.month,1);    
		ConstantDate.setCalendarConstant(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH));  
		// Old pages are dropped and lastPageSelected goes back to 500, so page 500 of the pager
		// built by init shows ConstantDate's month with no shift.
		viewPager.removeAllViews();
		viewPager.removeAllViewsInLayout();
		viewPager.destroyDrawingCache();
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.invalidate();
		changeMonthDatePicker=true;
		lastPageSelected=scrollPageLimit;
		init();
	}

	 /**
     * Sets up the calendar month, inflates the layout for the screen size and creates the month pager.
     * "ConstantDate" is used for data transfer between all the calendar related classes.
     */
	private void init(){
		// A fresh Calendar is made each time, so the month comes only from the current date or
		// from ConstantDate.
		cal = Calendar.getInstance();
		offlineFailureCount=0;
		// On first use, today's day is stored and cal moves to the first of the current month;
		// today becomes the selected date unless the activity is paused.
		if (ConstantDate.isDateUnset()){
			ConstantDate.day=cal.get(Calendar.DATE);
			cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), 1);       
			Log.v("ExtendedCalendarView", " CalendarActivity.onPause : "+CalendarActivity.onPause+" : EventDetailActivity.backPress "+EventDetailActivity.backPress);
			if(CalendarActivity.onPause){
				if(EventDetailActivity.backPress){
					EventDetailActivity.backPress=false;
				}
			}else{
				ConstantDate.setSelectedDate(ConstantDate.day,cal.get(Calendar.MONTH),cal.get(Calendar.YEAR));
			}
		}else{
			Log.v("ExtendedCalendarView", " ConstantDate.isDateUnset() "+ConstantDate.isDateUnset());
			// Otherwise cal takes ConstantDate's month; after an orientation change the selection
			// is reapplied from selectedMonth and selectedYear, with ConstantDate.year used when
			// selectedYear is 0.
			cal.set(ConstantDate.year, ConstantDate.month,1);  

			Log.v("ExtendedCalendarView", " ConstantDate.isDateUnset() datePickerSelected "+datePickerSelected+" CalendarActivity.orientationChange "+CalendarActivity.orientationChange);
			if(!CalendarActivity.orientationChange){
				if(datePickerSelected){
					datePickerSelected=false;
				}
			}else{
				Log.v("ExtendedCalendarView", " ConstantDate.isDateUnset() datePickerSelected inside"+datePickerSelected);
				Log.v("ExtendedCalendarView", " ConstantDate.isDateUnset() false CalendarActivity.onPause "+CalendarActivity.onPause);

				if(ConstantDate.selectedYear==0){
					ConstantDate.setSelectedDate(ConstantDate.day,ConstantDate.selectedMonth,ConstantDate.year);
				}else{
					ConstantDate.setSelectedDate(ConstantDate.day,ConstantDate.selectedMonth,ConstantDate.selectedYear);
				}
			}
		}
		ConstantDate.setCalendarConstant(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH));  	
		// Emptied so no earlier month's events remain before LoadMonthEventAsynch sets the list
		// for the new pager.
		if(eventlist.size()>0){
			eventlist.clear();
		}
		landscape=this.getResources().getBoolean(R.bool.isTablet_lanscape);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int screenheight=Utils.getScreenHeight(context);
		// Screen heights over 480 get the layout with the bottom legend rows and a footer; smaller
		// ones get the compact layout and a legend button instead.
		if(screenheight>480){
			layout_month = mInflater.inflate(R.layout.activity_month_landscape, null);
		}else{
			layout_month = mInflater.inflate(R.layout.activity_month, null);
		}

		if(screenheight>480){
			linear_color_one=(LinearLayout)layout_month.findViewById(R.id.calendar_color_code_one);
			linear_color_two=(LinearLayout)layout_month.findViewById(R.id.calendar_color_code_two);
		}

		EventDetailActivity.backPress=false;		
		int screen_height=Utils.getScreenHeight(context);
		int header=context.getResources().getDimensionPixelSize(R.dimen.header_height);
		int top_navigation=context.getResources().getDimensionPixelSize(R.dimen.calendar_top_navigation);
		int footer = 0;
		if(screenheight>480){
			footer = context.getResources().getDimensionPixelSize(R.dimen.calendar_footer_calendar);
		}
		int week=context.getResources().getDimensionPixelSize(R.dimen.calendar_week_height);

		boolean isTablet = getResources().getBoolean(R.bool.isTablet_lanscape);
		if(isTablet){
			// The dimensions are pixel sizes; example for a non-tablet screen height of 1280 with
			// header 100, footer 60, week row 40 and navigation 80: 1280-100-60-40-80-50 = 950.
			grid_height = screen_height - header -footer - week - top_navigation-20;
		}else{
			grid_height = screen_height - header -footer - week - top_navigation-50;
		}

		// The progress dialog is built once and kept across init calls; only its cancel listener
		// is set again each time.
		if(progess_loading==null){
			progess_loading= new ProgressDialog(context);
			progess_loading.setTitle("Loading");
			progess_loading.setMessage("Please Wait...");
			progess_loading.setCanceledOnTouchOutside(false);
		}
		progess_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the pending request, detaches this view as its
				// listener and forgets the operation.
				if(httpOperation!=null){
					httpOperation.cancel();
					httpOperation.setListener(null);
					httpOperation=null;
					onClickEnable(true);
				}

			}
		});

		RelativeLayout month = new RelativeLayout(context);
		// The navigation bar gets an empty click listener, which makes it clickable so taps on it
		// stop there instead of reaching views beneath.
		relative_topNavigation = (RelativeLayout)layout_month.findViewById(R.id.top_navigation);

		/*Intercept event action*/
		relative_topNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		/*Set header color*/
		relative_topNavigation.setBackgroundColor(Color.LTGRAY);

		LinearLayout body_layout = (LinearLayout)layout_month.findViewById(R.id.layout_body);
		body_layout.setBackgroundColor(Color.WHITE);
		month_date_landscape_right = (TextView)layout_month.findViewById(R.id.month_date);

		eventColor = (ImageView)layout_month.findViewById(R.id.detail_button);
		// The ids 1, 2, 3 and 5 given to these controls are the cases onClick switches on, so they
		// must stay in step with it.
		eventColor.setId(5);
		eventColor.setOnClickListener(this);

		// On tall screens the legend is drawn in the bottom rows, so the button that opens the
		// legend dialog is hidden.
		if(Utils.getScreenHeight(context)>480){
			eventColor.setVisibility(View.GONE);
		}


		//Tablet portrait
		try{
			if(UtilMethods.isTablet()){
				LinearLayout month_below_linear = (LinearLayout)layout_month.findViewById(R.id.month_date_below_linear);
				month_below_linear.setBackgroundColor(Color.LTGRAY);
			}
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "init linear month below color tablet Exception  :"+e.getMessage());
		}

		prev = (ImageView)layout_month.findViewById(R.id.prev);
		prev.setId(1);
		prev.setOnClickListener(this);

		monthTitle = (TextView)layout_month.findViewById(R.id.month_title);
		monthTitle.setId(2);
		monthTitle.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.getDefault()) + " " + cal.get(Calendar.YEAR));
		monthTitle.setOnClickListener(this);

		next = (ImageView)layout_month.findViewById(R.id.next_button);
		next.setId(3);
		next.setOnClickListener(this);

		// Only the first build after CalendarActivity.loadCountDownTimerOnce is set waits one
		// second before creating the pager; later builds pass zero, so setup is not delayed.
		long countdown=0;
		long ticks=0;
		if(CalendarActivity.loadCountDownTimerOnce){
			CalendarActivity.loadCountDownTimerOnce=false;					
			countdown=1000;
			ticks=20;
		}

		new CountDownTimer(countdown, ticks) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// The pager and its adapter are created here, after the timer, rather than
				// directly in init.
				viewPager=(ViewPager)layout_month.findViewById(R.id.viewPager_calendar);
				MyPagerAdapter adapter = new MyPagerAdapter((context));

				viewPager.setAdapter(adapter);
				// Replace the pager's scroller to control the page scroll speed
				Field mScroller = null;
				try
				{
					// ViewPager's private mScroller field is replaced by reflection with a
					// FixedSpeedScroller using an accelerating interpolator; if the field cannot
					// be found or set, the exception is ignored and the default scroller stays.
					mScroller = ViewPager.class.getDeclaredField("mScroller");
					mScroller.setAccessible(true);
					AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
					Context context = viewPager.getContext();
					FixedSpeedScroller scroller = new FixedSpeedScroller(context, sInterpolator);
					mScroller.set(viewPager, scroller);
				}
				catch(NoSuchFieldException e){}
				catch (IllegalArgumentException e){}
				catch (IllegalAccessException e){}

				if(changeMonthDatePicker){
					changeMonthDatePicker=false;
				}

				Log.v("ExtendedCalendarView", "init lastPageSelected  :"+lastPageSelected);
				viewPager.setBackgroundColor(Color.WHITE);
				viewPager.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

				// onPageSelected only marks a change; OnPageScrollComplete runs when the scroll
				// goes idle, so it fires once per swipe after the new page has settled.
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
					@Override
					public void onPageSelected(int arg0) {
						viewPageChanged = true;          
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) 
					{
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						if(viewPageChanged && arg0==ViewPager.SCROLL_STATE_IDLE){
							OnPageScrollComplete();
							viewPageChanged=false;
						}
					}
				});

				try{
					// Opening on page 500 leaves about 500 months of swiping in each direction.
					viewPager.setCurrentItem(scrollPageLimit, true);
					dayEventList= (ListView) layout_month.findViewById(R.id.listView_event);

					loading = (RelativeLayout)layout_month.findViewById(R.id.loading);
					loading.setVisibility(View.INVISIBLE);

					progess_loading.dismiss();

					// In the tablet-landscape layout the side panel shows the selected date and
					// starts loading that day's events.
					if(landscape){
						String month_formatted=ConstantDate.getMonthName(ConstantDate.selectedYear, ConstantDate.selectedMonth, ConstantDate.selecedDay);
						Log.v("ExtendedCalendarView", " month_formatted : "+month_formatted);
						month_date_landscape_right.setText(month_formatted);
						new LoadDayEventListAsynch().execute(ConstantDate.selecedDay,ConstantDate.selectedMonth,ConstantDate.selectedYear);
					}
				}catch(Exception e){
					Log.v("ExtendedCalendarView", "init inflation layout  : "+e.getMessage());
				}
				// The freshly inflated layout replaces whatever this view showed before, which
				// matters when init runs again to rebuild.
				removeAllViews();
				addView(layout_month);
				if(Utils.getScreenHeight(context)>480){
					loadColorDataBottom();
				}else{
					loadColorCodeForPickerSmallDevice();
				}
				int number_event =new EventDataSource(context).getEventReadByYearOperation(cal.get(Calendar.YEAR));
				Log.v("ExtendedCalendarView", "year_event_size : " +number_event);

			}
		}.start();

	}

	/**
	 * Starts the year's color load for small screens; createDialogue later reads the legend from
	 * loadColor.
	 */
	private void loadColorCodeForPickerSmallDevice(){
		loadColor = new LoadEventColorAsynch();
		loadColor.setContext(context);
		loadColor.setYear(cal.get(Calendar.YEAR));
		loadColor.execute();
	}
	
	/**
	 * Rebuilds the bottom legend: starts a color load for cal's year, takes the ColorObject list
	 * loadColor holds, fills eventColorCodeList, sorts the keys longest first and adds one row per
	 * key to the two legend lines.
	 */
	private void loadColorDataBottom(){

		try{
			loadColor = new LoadEventColorAsynch();
			loadColor.setContext(context);
			loadColor.setYear(cal.get(Calendar.YEAR));
			loadColor.execute();

			try{
				eventColorCodeList.clear();
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "ExtendedCalendarView loadColorDataBottom eventColorCodeList remove Exception "+e.getMessage());
			}
			// If this throws, the exception is logged and the method carries on with the previous
			// eventColor_list.
			eventColor_list = loadColor.getEventColorList();
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "ExtendedCalendarView loadColorDataBottom loadColor getEventColorList Exception "+e.getMessage());
		}
		String eventValue[] = new String[eventColor_list.size()];
		
		String eventValueColor[] = new String[eventColor_list.size()];
		try{
			for(int i =0; i<eventColor_list.size();i++){
				ColorObject mColorObject = eventColor_list.get(i);
				eventValueColor[i]=mColorObject.color_value;
				eventValue[i]=mColorObject.color_code;
				eventColorCodeList.put(eventValueColor[i], eventValue[i]);
			}
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "Exception deletion child from color layout"+e.getMessage());
		}

		try{
			linear_color_one.removeAllViews();
			linear_color_two.removeAllViews();
		} 
		catch(Exception e){
			Log.v("ExtendedCalendarView", "Exception deletion child from color layout"+e.getMessage());
		}
		ArrayList<String> values = new ArrayList<String>();

		// Keys are ordered by descending length, so the longest labels come first; keys of lengths
		// 6, 12 and 9 end up as 12, 9, 6.
		bubbleSort(eventValueColor);

		/*Highest index of an added row that still goes into the first line*/
		int length = 1;
		// With the phone value 1 the first line takes the first two rows and the rest go to the
		// second line; tablets put three rows on the first line.
		if(UtilMethods.isTablet()){
			length =2;
		}

		int added=0;
		for(int i=0;i<eventValueColor.length;i++){
			String color_value = eventValueColor[i];
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.row_event_color, null);
			try{
				LinearLayout linear_color;
				linear_color=(LinearLayout)v.findViewById(R.id.event_color);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				if(UtilMethods.isTablet()){
					params.setMargins(5, 0, 2, 0);
				}else{
					params.setMargins(5, 0, 10, 0);
				}
				v.setLayoutParams(params);
				// Color.parseColor throws for a color string it cannot parse or a null lookup; the
				// row is then skipped and not counted in added, so line placement counts only rows
				// actually built.
				linear_color.setBackgroundColor(Color.parseColor(eventColorCodeList.get(color_value)));
				TextView event2 = (TextView)v.findViewById(R.id.event_title);
				// The key itself is not shown; CalendarUtil.getEventType turns it into the label.
				event2.setText(CalendarUtil.getEventType(color_value));

				try{
					if(added<=length){
						linear_color_one.addView(v);
					}else{
						linear_color_two.addView(v);
					}
				}catch(Exception e){
					Log.v("ExtendedCalendarView", "loadColorDataBottom linear add Exception"+e.getMessage());
				}
				added++;
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "loadColorDataBottom linear inflation Exception"+e.getMessage());
			}

		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v("ExtendedCalendarView", "I clicked Day 123:");
	}

	public interface OnDayClickListener{
		public abstract void onDayClicked(AdapterView<?> adapter, View view,
										  int position, long id, Day day);
	}

	public void setOnDayClickListener(OnDayClickListener onDayClickListener){
		if(calendar!=null){
			Log.v("ExtendedCalendarView", "I clicked Day :");
			calendar.setOnItemClickListener(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {

		// Cases match the ids set in init; prev and next move one page only while no page is being
		// created and filled.
		switch(v.getId()){
		case 1:
			if(!pagerItemCreation){
				viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
			}
			break;
		case 2:
			showDatePicker();
			break;
		case 3:
			if(!pagerItemCreation){
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
			}
			break;
		case 5:
			showEventColorList();
			break;
		case 6:
			/*Refresh year*/
			refreshYearCalendar();
			break;
		case 7:
			// ConstantDate is reset before the activity given to setActivity is finished.
			ConstantDate.resetCalendar();
			activity.finish();
			break;


		default:
			// Any other id only hides the color dialog; an error, such as no dialog yet, is
			// ignored.
			try{
				dialog.hide();
			}catch(Exception e){
			}
		}
	}

	public void refreshYearCalendar(){
		// Forces a network reload of the shown page's year: parse and refresh are set and
		// callEventAPIRefresh sends a request that bypasses the cache.
		parse = true;
		refresh=true;

		try{
			LinearLayout month_linear=(LinearLayout)viewPager.findViewWithTag(viewPager.getCurrentItem());
			GridView gridView = (GridView)month_linear.findViewById(R.id.gridView_calendar);
			MonthYearTagPager monthYearTag =((MonthYearTagPager)gridView.getTag());
			callEventAPIRefresh(monthYearTag.year);
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "refreshYearCalendar Exception "+e.getMessage());
		}
	}

	private void showDatePicker(){
		Log.v("ExtendedCalendarView", "I selected Popup"+eventColorCodeList.size());

		getCurrentMonthYearDatePicker();
		DatePickerDialog datePicker = CustomDatePicker.createDialogWithoutDateField(context,myDateListener);
		datePicker.setTitle("");
		datePicker.show();

	}

	/**
	 * Only year and month are taken from the picker; init rebuilds the pager around the first of
	 * that month, with lastPageSelected back at 500 so page 500 shows it.
	 */
	DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Log.v("ExtendedCalendarView", "DatePicker Called "+year+" : "+monthOfYear);
			ConstantDate.month=monthOfYear;
			ConstantDate.year=year;
			cal.set(ConstantDate.year, ConstantDate.month, 1);
			ConstantDate.setCalendarConstant(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH));
			viewPager.removeAllViews();
			viewPager.removeAllViewsInLayout();
			viewPager.destroyDrawingCache();
			viewPager.getAdapter().notifyDataSetChanged();
			viewPager.invalidate();
			changeMonthDatePicker=true;
			// init clears datePickerSelected again when no orientation change is pending.
			datePickerSelected=true;
			lastPageSelected=scrollPageLimit;
			init();
		}
	};

	private void showEventColorList(){
		// The dialog lists the legend from loadColor, so it needs a prior color load from init or
		// refreshCalendar.
		dialog = createDialogue();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public Dialog createDialogue(){
		// Builds an alert list from loadColor's ColorObjects, with the text array taking
		// color_value and the color array taking color_code in EventColorArrayAdapter's parameter
		// order; tapping an item or Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		eventColor_list = loadColor.getEventColorList();
		String eventValue[] = new String[eventColor_list.size()];
		String eventColor[] = new String[eventColor_list.size()];
		for(int i =0; i<eventColor_list.size();i++){
			ColorObject mColorObject = eventColor_list.get(i);
			eventColor[i]=mColorObject.color_value;
			eventValue[i]=mColorObject.color_code;
		}
		builder.setAdapter(new EventColorArrayAdapter(context, eventColor, eventValue),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return builder.create();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An outside touch dismisses the color dialog; false is returned either way, so the event
		// is not consumed here.
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
			dialog.dismiss();
		}
		return false;
	}

	private boolean checkEventParse(){
		// Returns true when the local database holds no events for cal's year, meaning a download
		// is needed; if the query throws, the count stays 0 and the result is true.
		int number_event=0;
		Boolean bool=false;
		try{
			number_event =new EventDataSource(context).getEventReadByYearOperation(cal.get(Calendar.YEAR));
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "checkEventParse sqlite Exception : ");
		}

		if(number_event>0){
			bool=false;
		}else{
			bool= true;
		}
		return bool;
	}
	private void rebuildCalendar(int month,int year){
		// Called with each CheckMonthEventAsynch result; with parse set the year is downloaded
		// first, otherwise the shown page is filled from the database at once.
		Log.v("ExtendedCalendarView","rebuildCalendar month "+month +" : year "+year);
		/*Set constant month and year*/
		ConstantDate.setCalendarConstant(year,month);
		if(parse){
			callEventAPI();
		}else{
			refreshCalendar();
		}
	}

	public void refreshCalendar(){
		// Reloads the legend for the screen size and starts LoadMonthEventAsynch, which fills the
		// page on screen at that moment rather than the page whose check led here.
		if(Utils.getScreenHeight(context)>480){
			loadColorDataBottom();
		}else{
			loadColorCodeForPickerSmallDevice();
		}
		viewPager.setBackgroundColor(Color.WHITE);
		new LoadMonthEventAsynch().execute();

		if(progess_loading!=null)
			progess_loading.dismiss();
	}

	public static void addEventList(int month,int year){
		// Replaces the static eventlist with the database events for the given month and year; the
		// month reaches the query unchanged, while LoadMonthEventAsynch adds one, and the static
		// context is used.
		if(eventlist.size()>0){
			eventlist.clear();
		}
		int month_event = month;
		eventlist = new ArrayList<Event>();
		eventlist = new EventDataSource(context).getEventReadByMonthOperation(month_event,year);
		Log.v("ExtendedCalendarView", "addEventList Event month : "+month_event+ " : year "+year+" size : "+eventlist.size());
	}

	private void callEventAPI(){
		Log.v("ExtendedCalendarView", "CalendarActivity.orientationChange "+CalendarActivity.orientationChange);
		// After an orientation change the download is skipped once: the flag is cleared and the
		// view is refilled from the database.
		if(CalendarActivity.orientationChange){
			CalendarActivity.orientationChange=false;
			refreshCalendar();
			try{
				progess_loading.dismiss();
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "callEventAPI() progess_loading "+e.getMessage());
			}
		}else{

			try{
				if(!progess_loading.isShowing()){
					progess_loading.show();
				}
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "callEventAPI() progess_loading "+e.getMessage());
			}


			// The request covers the whole year that rebuildCalendar checked and set in ConstantDate.
			// Responses are cached for 604800 seconds, which is seven days; a set refresh makes the
			// request bypass the cache and is cleared after one use.
			String request_URL = Constants.URL_CALENDAR_EVENT_FETCH+ConstantDate.year;
			Log.v("ExtendedCalendarView", " Next Year URL : "+request_URL);

			onClickEnable(false);

			// The year is stored in the operation's user info so downloadFinished parses the
			// response for that year.
			httpOperation = new HTTPOperation(request_URL,HTTPOperation.HTTP_GET,!refresh,Constants.DATABASE_EXPIRY_CALENDAR);
			httpOperation.addUserInfo("year", ConstantDate.year);
			httpOperation.setListener(this);
			OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
			refresh=false;
		}
		// parse is cleared on both paths, so later rebuildCalendar calls fill from the database
		// unless a new check sets it.
		parse =false;
	}
	private void callEventAPIRefresh(int year){
		// Same flow as callEventAPI for a given year, but the cache flag passed to HTTPOperation
		// is always false, so this request never takes the cache.
		Log.v("ExtendedCalendarView", "CalendarActivity.orientationChange "+CalendarActivity.orientationChange);
		if(CalendarActivity.orientationChange){
			CalendarActivity.orientationChange=false;
			refreshCalendar();
			progess_loading.dismiss();
		}else{
			if(!progess_loading.isShowing()){
				progess_loading.show();
			}

			String request_URL = Constants.URL_CALENDAR_EVENT_FETCH+year;
			Log.v("ExtendedCalendarView", " Next Year URL : "+request_URL);

			onClickEnable(false);

			httpOperation = new HTTPOperation(request_URL,HTTPOperation.HTTP_GET,false,Constants.DATABASE_EXPIRY_CALENDAR);
			httpOperation.addUserInfo("year", year);
			httpOperation.setListener(this);
			OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);

			// This request was the refresh, so later callEventAPI requests take the cache again.
			refresh=false;
			parse=false;
		}
		parse=false;
	}

	/**
	 * Loads one day's events off the UI thread and shows them in the side list; execute takes day,
	 * month and year in that order, with the month as callers pass it, and loadDayEventList adds
	 * one for the database.
	 */
	public class LoadDayEventListAsynch extends AsyncTask<Integer,Void,Void>{
		public ArrayList<Event>dayEventListAsynch = new ArrayList<Event>();
		public int month;
		public EventDetailAdapter adapter;
		@Override
		protected Void doInBackground(Integer... params) {
			try{
				int day=params[0];
				int month=params[1];
				int year=params[2];

				dayEventListAsynch = loadDayEventList(day, month, year); 
				// Four parallel arrays of name, color, type and id get one slot per event, so the
				// adapter rows follow the order of dayEventListAsynch.
				String[] event_list = new String[dayEventListAsynch.size()];
				String[] color_list =new String[dayEventListAsynch.size()];
				String[] event_type_list =new String[dayEventListAsynch.size()];
				String[] event_nid_list =new String[dayEventListAsynch.size()];
				for(int i =0; i<dayEventListAsynch.size();i++){
					Event mEvent = dayEventListAsynch.get(i);
					event_list[i] =mEvent.getName();
					color_list[i] =mEvent.getColor();
					event_type_list[i]=mEvent.getType();
					event_nid_list[i]=mEvent.getNid();
				}
				adapter = new EventDetailAdapter(context,event_list,color_list,event_type_list,event_nid_list); 
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "LoadDayEventListAsynch doInBackground"+e.getMessage());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			Log.v("ExtendedCalendarView", "day event size; "+dayEventListAsynch.size());

			try{
				// The static list is swapped in together with the adapter so click positions map
				// to the same events.
				dayEventArrayList = dayEventListAsynch;
				dayEventList.setAdapter(adapter);
				dayEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						Log.v("ExtendedCalendarView", "dayEventList onclick : "+position);

						// Reads the shared static dayEventArrayList. That list is the one set with
						// this adapter, so positions match the adapter until another day is shown.
						Event mEvent = dayEventArrayList.get(position);
						Log.v("ExtendedCalendarView", "dayEventList onclick EventName : "+mEvent.getName()+" : Event Type : "+mEvent.getType());
						// Each event type opens its own detail screen with the id and title under
						// type-specific extra keys; hq_holiday and any other type open nothing.
						if(mEvent.getType().equalsIgnoreCase("expression_of_interest")){
							Intent intent = new Intent(context,CommodityDetailMainActivity.class );
							intent.putExtra("commodity_nid", mEvent.getNid());
							intent.putExtra("commodity_title", mEvent.getName());
							context.startActivity(intent);
						}else if(mEvent.getType().equalsIgnoreCase("request_for_information")){

							Intent intent = new Intent(context,RequestOfInformationDetailMainActivity.class );
							intent.putExtra("rfi_nid", mEvent.getNid());
							intent.putExtra("rfi_title", mEvent.getName());
							context.startActivity(intent);

						}else if(mEvent.getType().equalsIgnoreCase("tender")){

							Intent intent = new Intent(context,TenderEventDetailMainActivity.class );
							intent.putExtra("nid", mEvent.getNid());
							intent.putExtra("title", mEvent.getName());
							context.startActivity(intent);
						}else if(mEvent.getType().equalsIgnoreCase("business_seminar")){

							Intent intent = new Intent(context,BusinessSeminarEventDetailMainActivity.class );
							intent.putExtra("nid", mEvent.getNid());
							intent.putExtra("title", mEvent.getName());
							context.startActivity(intent);

						}else if(mEvent.getType().equalsIgnoreCase("hq_holiday")){
						}

					}
				});

			}catch(Exception e){
				// Failures, for example a null list view, are only logged.
				Log.v("ExtendedCalendarView", "LoadDayEventListAsynch onPostExecute"+e.getMessage());
			}

		}
	}

	private ArrayList<Event> loadDayEventList(int day,int month,int year){
		// A failing query is logged and an empty list is returned in its place.
		EventDataSource mDataSource = new EventDataSource(context);
		ArrayList<Event> dayEvents;
		try{
			/*Increment month*/
			dayEvents = mDataSource.getEventReadByDayOperation(day, month+1,year);
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "loadDayEventList day Exception : "+e.getMessage());
			dayEvents = new ArrayList<Event>();
		}

		return dayEvents;

	}

	@Override
	public void downloadFinished(byte[] bytes, HTTPOperation httpOperation) {
		try {
			String str = new String(bytes);
			Log.v("UNPD Logs", " downloadFinished "+httpOperation.getResponseCode());
			Log.v("UNPD Logs", " downloadFinished "+str);
			DataParser.context = context;
			DataParser.parseEvent(str, (Integer) httpOperation.getUserInfoForKey("year"));
		}catch (Exception e) {
			Log.d("ExtendedCalendarView", "Exception with message: " + e.getMessage());
		}
		downloadFailed = false;

		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();

		b.putString("message", "Success");
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public void downloadFailed(HTTPOperation httpOperation) {

		Log.v("UNPD Logs", " downloadFailed "+httpOperation.getResponseCode());
		// Only network-unavailable failures are counted, on the main thread: counts 0 and 1 pass
		// silently and the dialog appears when the count is already 2, so on the third such
		// failure and each one after until init resets it.
		if(httpOperation.isNetworkNotAvailable()){
			Handler h= new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					Log.v("ExtendedCalendarView", "ExtendedCalendarView offlineFailureCount  "+offlineFailureCount);
					if(offlineFailureCount>1){
						UtilMethods.showNetworkErrorDialog(activity);
					}
					offlineFailureCount++;
				}
			});
		}


		downloadFailed = true;

		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();

		b.putString("message", "Fail");
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public void showDownloadFailed(){

		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getResources().getString(R.string.http_download_failed_title));

			builder
					.setMessage(getResources().getString(R.string.http_download_failed))
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog  alert = builder.create();
			alert.show();
		}catch(Exception e){
			Log.d("ExtendedCalendarView", getClass() + " showDownloadFailed=> " + e.getMessage());
		}

	}

	/**
	 * Handles success and failure the same way: re-enables controls, records the stored event
	 * count for cal's year in ConstantDate.yearEventSize, refills the shown page and closes the
	 * progress dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {

				onClickEnable(true);

				String aResponse = msg.getData().getString("message");

				int number_event=0;
				number_event =new EventDataSource(context).getEventReadByYearOperation(cal.get(Calendar.YEAR));
				int year=cal.get(Calendar.YEAR);
				ConstantDate.yearEventSize.put(year, number_event);

				refreshCalendar();
				try{
					progess_loading.dismiss();
				}catch(Exception e){
					Log.v("ExtendedCalendarView", "ExtendedCalendarView handler progess_loading Exception "+e.getMessage());
				}
			} catch (Exception e) {
				Log.v("ExtendedCalendarView", "ExtendedCalendarView handler Exception "+e.getMessage());
			}

		}

	};

	/**
	 * Rows for the legend dialog: position indexes both arrays, so values and color must have the
	 * same length; each row is inflated anew and its strip colored with Color.parseColor.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row_event_color, parent, false);
			LinearLayout linear_color = (LinearLayout)rowView.findViewById(R.id.event_color);
			linear_color.setBackgroundColor(Color.parseColor(color[position]));
			TextView event = (TextView)rowView.findViewById(R.id.event_title);
			event.setText(values[position]);
			return rowView;
		}
	}

	private void onClickEnable(boolean enable){
	}

	/**
	 * Tag stored on each page's grid with the zero-based Calendar month, year and pager position
	 * that page was built for; setChangeDate, the date picker, refreshYearCalendar and
	 * LoadMonthEventAsynch read it.
	 */
	public class MonthYearTagPager{
		int month,year,position;
		public MonthYearTagPager(int month,int year, int position){
			this.month=month;
			this.year=year;
			this.position=position;
		}
		public int getPosition(){
			return position;
		}
		public int getMonth(){
			return month;
		}
		public int getYear(){
			return year;
		}
	}

	public void  OnPageScrollComplete(){
		// Copies the month label of the page now shown into the header title; the page is found by
		// the Integer position tag set in instantiateItem.
		Log.v("ExtendedCalendarView", "OnPageScrollComplete viewpager page scroll complete "+viewPager.getCurrentItem());
		try{
			LinearLayout month_linear=(LinearLayout)viewPager.findViewWithTag(viewPager.getCurrentItem());
			GridView gridView = (GridView)month_linear.findViewById(R.id.gridView_calendar);
			TextView monthText = (TextView)month_linear.findViewById(R.id.textView_month);

			monthTitle.setText(monthText.getText());

			Log.v("ExtendedCalendarView", "OnPageScrollComplete  viewpager Current Month "+viewPager.getCurrentItem() +" month : "+monthText.getText());
			viewPager.setBackgroundColor(Color.WHITE);

		}catch(Exception e){
			Log.v("ExtendedCalendarView", "OnPageScrollComplete Exception"+e.getMessage());
		}
	}

	private class MyPagerAdapter extends PagerAdapter{

		Context context;
		private boolean backward=false;

		public MyPagerAdapter(Context context){
			this.context=context;
		}

		@Override
		public int getCount() {
			return viewPagerMax;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Blocks prev and next until LoadMonthEventAsynch finishes for the shown page.
			pagerItemCreation=true;

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout month_linear = (LinearLayout)mInflater.inflate(R.layout.viewpager_calendar, null);
			GridView gridView = (GridView)month_linear.findViewById(R.id.gridView_calendar);
			gridView.setVerticalSpacing(0);   
			gridView.setHorizontalSpacing(0);
			gridView.setNumColumns(7);
			gridView.setDrawSelectorOnTop(true);
			int noofmonth=0;

			// Distance from the page cal last represented, as lastPageSelected minus position:
			// with cal on May at page 500, creating page 499 gives 1 and cal moves to April;
			// creating 501 next gives 499-501 = -2 and cal moves from April to June.
			if(lastPageSelected!=position){
				noofmonth=lastPageSelected-position;
				lastPageSelected=position;
			}
			TextView monthText = (TextView)month_linear.findViewById(R.id.textView_month);

			// With a distance of zero, backward keeps its previous value; calendarOperation then
			// shifts by zero months, so the value has no effect.
			if(noofmonth<0){
				backward=false;
			}else if(noofmonth>0){
				backward=true;
			}

			calendarOperation(noofmonth,backward,position);
			// The label and grid tag are read from cal right after the shift, so they describe
			// this page's month.
			String month=cal.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.getDefault()) + " " + cal.get(Calendar.YEAR);
			monthText.setText(month);
			Log.v("ExtendedCalendarView", "instantiateItem : position scroll complete" + position + " "+ monthText.getText());
			gridView.setTag(new MonthYearTagPager(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR),position));
			/*Pass current cal date instance to calender adapter*/
			mAdapter = new CalendarAdapter(context,  cal,  true);
			mAdapter.clearDatList(true);            
			mAdapter.setViewPagerPosition(position);            
			// Each created page starts its own year check, whose result leads through
			// rebuildCalendar to a download or a refill of the page on screen.
			CheckMonthEventAsynch checkMonthEventData = new CheckMonthEventAsynch();
			checkMonthEventData.setMonthYear(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
			checkMonthEventData.execute();

			gridView.setAdapter(mAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The Day comes from the cell's ViewHolderCalendar tag and becomes both
					// ConstantDate's current and selected date.
					Day day = ((CalendarAdapter.ViewHolderCalendar)view.getTag()).day;
					ConstantDate.day= day.getDay();
					ConstantDate.month = day.getMonth();
					ConstantDate.year = day.getYear();
					ConstantDate.setSelectedDate(day.getDay(),day.getMonth(),day.getYear());
					Log.v("ExtendedCalendarView", "ONiTEMcLICK ConstantDate.day "+ConstantDate.day + " ConstantDate.month "+ ConstantDate.month+" ConstantDate.year "+ConstantDate.year);
					// landscape comes from the tablet resource flag: there the side panel is
					// updated in place; otherwise the date is saved in preferences under sel_day,
					// sel_month and sel_year and the event detail screen opens.
					if(landscape){
						EventDetailAdapter.enableAnimation=true;
						String month_formatted=ConstantDate.getMonthName(day.getYear(), day.getMonth(), day.getDay());
						month_date_landscape_right.setText(month_formatted);
						mAdapter.notifyDataSetChanged();
						mAdapter.notifyDataSetInvalidated();
						new LoadDayEventListAsynch().execute(day.getDay(),day.getMonth(),day.getYear());
					}else{
						EventDetailAdapter.enableAnimation=true;

						Intent intent = new Intent(context, EventDetailActivity.class);
						CustomSharedPreference preference = new CustomSharedPreference(context);
						preference.putInt("sel_day", ConstantDate.day);
						preference.putInt("sel_month", ConstantDate.month);
						preference.putInt("sel_year", ConstantDate.year);
						preference.commit();
						context.startActivity(intent);

					}

					final FrameLayout todaySelectedFrame = (FrameLayout)view.findViewById(R.id.today_frame);
					int orientation = getResources().getConfiguration().orientation;
					// In landscape orientation, one second later, the frame held in the static
					// mTempDay is hidden, and this cell's today_frame is shown and becomes
					// mTempDay.
					if(orientation==Configuration.ORIENTATION_LANDSCAPE ){
						new CountDownTimer(1000, 1000) {
							@Override
							public void onFinish() {
								if(mTempDay!=null){
									mTempDay.setVisibility(View.INVISIBLE);
								}
								todaySelectedFrame.setVisibility(View.VISIBLE);
								mTempDay=todaySelectedFrame;
							}
							@Override
							public void onTick(long millisUntilFinished) {
							}
						}.start();
					}

				}
			});

			container.addView(month_linear);
			// The Integer tag lets findViewWithTag(getCurrentItem()) find this page later.
			month_linear.setTag(position);
			return month_linear;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view; if the position comes back into range, instantiateItem builds
			// it again and shifts cal again.
			Log.v("ExtendedCalendarView", "destroyItem : "+position);
			container.removeView((LinearLayout) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its own view.
			return arg0==arg1;
		}
	};

	/**
	 * Moves cal by numberShiftMonth months, backward for positive counts and forward for negative
	 * ones, by subtracting the count from the month; single steps across a year end are set
	 * explicitly, such as January back one to December of the year before, and other steps rely on
	 * Calendar's lenient rollover, so March minus 3 gives month -1, read as the previous December.
	 */
	public void  calendarOperation(int numberShiftMonth, boolean backward,int position){
		Log.v("ExtendedCalendarView","instantiateItem : position : "+position+" : backward : "+backward+" numberShiftMonth : "+numberShiftMonth);
		if(backward){
			if(cal.get(Calendar.MONTH)==cal.getActualMinimum(Calendar.MONTH)){
				if(numberShiftMonth==1){
					// The day argument is numberShiftMonth, which is 1 here, so cal stays on the
					// first.
					cal.set(cal.get(Calendar.YEAR)-numberShiftMonth, cal.getActualMaximum(Calendar.MONTH), numberShiftMonth);
				}else{
					cal.set(Calendar.MONTH, cal
							.get(Calendar.MONTH) - numberShiftMonth);
				}
			}else{
				cal.set(Calendar.MONTH, cal
						.get(Calendar.MONTH) - numberShiftMonth);
			}
		}else{

			if(cal.get(Calendar.MONTH)==cal.getActualMaximum(Calendar.MONTH)){
				if(numberShiftMonth==-1){
					// -numberShiftMonth is 1 here, keeping the day on the first.
					cal.set(cal.get(Calendar.YEAR)+1, cal.getActualMinimum(Calendar.MONTH), -numberShiftMonth);
				}else{
					cal.set(Calendar.MONTH, cal
							.get(Calendar.MONTH) - numberShiftMonth);
				}
			}else{
				cal.set(Calendar.MONTH, cal
						.get(Calendar.MONTH) - numberShiftMonth);
			}
		}
	}

	/**
	 * Decides on a background thread whether a year needs downloading: size holds the stored event
	 * count and isExpired the cache state of the year's request URL, and onPostExecute sets parse
	 * from them and calls rebuildCalendar.
	 */
	private class CheckMonthEventAsynch extends AsyncTask<Void,Void,Void>{
		int month,year;
		int size=0;
		boolean isExpired=false;
		public void setMonthYear(int month,int year){
			this.month=month;
			this.year=year;
		}
		@Override
		protected Void doInBackground(Void... params) {
			/*Returns if event parse of particular year is there or not */
			int number_event=0;
			try{
				number_event =new EventDataSource(context).getEventReadByYearOperation(year);
				size=number_event;
				Log.v("ExtendedCalendarView","checkEventParse sqlite year : "+cal.get(Calendar.YEAR)+" : size :"+number_event+" : yearEventSize"+ConstantDate.yearEventSize.size());
				/*check if json data in expired*/
				String url = Constants.URL_CALENDAR_EVENT_FETCH+year;
				// The cached entry uses the same URL form as callEventAPI; any exception from the
				// lookup leaves isExpired false, so then only a zero count triggers a download.
				byte[] dataExpiry = UtilMethods.getDatabaseHandler().getCachedData(url).get(Constants.DATABASE_HANDLER_EXPIRY);
				if (dataExpiry.toString().equals(Constants.DATABASE_HANDLER_EXPIRY_EXPIRED.toString())) {
					/*The data is expired*/
					isExpired = true;
				}else{
					/*The data is not expired*/
					isExpired = false;
				}
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "checkEventParse sqlite Exception : ");
			}

			Log.v("ExtendedCalendarView", "checkEventParse sqlite year : size "+cal.get(Calendar.YEAR)+" : size : "+ size+" : yearEventSize"+ConstantDate.yearEventSize.size());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A year with 40 stored events and an unexpired cache leaves parse false and the page
			// is filled locally; 0 events sets parse and the year is fetched.
			if(isExpired||size==0){
				parse=true;
			}else{
				parse=false;
			}
			rebuildCalendar(month,year);
		}


	}

	/**
	 * Fills the grid of the page on screen with its month's events: onPreExecute captures the page
	 * and its tag on the UI thread, doInBackground queries the database, and onPostExecute
	 * publishes the list and redraws.
	 */
	private class LoadMonthEventAsynch extends AsyncTask<Void,Void,Void>{
		MonthYearTagPager mtp;
		LinearLayout view;
		GridView gridView;
		ArrayList<Event> monthEventList = new ArrayList<Event>();
		@Override
		protected void onPreExecute() {
			try{
				view=(LinearLayout)viewPager.findViewWithTag(viewPager.getCurrentItem());
				gridView = (GridView)view.findViewById(R.id.gridView_calendar);
				mtp =((MonthYearTagPager)gridView.getTag());
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "LoadMonthEventAsynch onPreExecute Exception  "+e.getMessage());
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// The database month is one-based, so one is added to the zero-based Calendar
				// month. The shared eventlist is set from this list on the UI thread.
				monthEventList = new EventDataSource(context).getEventReadByMonthOperation(mtp.getMonth()+1,mtp.getYear());
				Log.v("ExtendedCalendarView", "refreshCalendar monthYearTag "+mtp.getMonth() +" :year "+mtp.getYear());
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "LoadMonthEventAsynch doInBackground Exception  "+e.getMessage());
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try{
				CalendarAdapter adapter = (CalendarAdapter)gridView.getAdapter();
				Log.v("ExtendedCalendarView", "LoadMonthEventAsynch onPostExecute Month " +adapter.getMonth());
				// cal is the object each CalendarAdapter was built with; it is set to the page's
				// month around refreshDays and then back to ConstantDate's year and month.
				cal.set(mtp.getYear(), mtp.getMonth(),1);
				eventlist = monthEventList;
				adapter.clearDatList(false);
				adapter.refreshDays();
				adapter.notifyDataSetChanged();
				gridView.invalidate();
				cal.set(ConstantDate.year, ConstantDate.month, 1);  
			}catch(Exception e){
				Log.v("ExtendedCalendarView", "LoadMonthEventAsynch onPostExecute Exception  "+e.getMessage());
			}
			// Cleared outside the try, so prev and next work again even when the refill failed.
			pagerItemCreation=false;

		}
	}

	/**
	 * Sorts in place by descending string length, swapping neighbours until a pass makes no swap;
	 * equal lengths keep their order because only strictly shorter items move, an empty array is
	 * left as is, and a null element ends the sort with the array partly sorted.
	 */
	public static void bubbleSort(String array[]){
		try{
			boolean swapped = false;
			do {
				swapped = false;
				for(int i=0;i<array.length-1;i++){
					if (array[i].length() < array[i+1].length()){
						swap(array,i,i+1);
						swapped=true;
					}
				}
			} while(swapped);
		}catch(Exception e){
			Log.v("ExtendedCalendarView", "ExtendedCalendarView bubbleSort Exception : ");
		}
	}

	public static void swap(String array[],int i,int j){
		String temp = array[i];
		array[i] =  array[j];
		array[j] = temp;
	}
}
