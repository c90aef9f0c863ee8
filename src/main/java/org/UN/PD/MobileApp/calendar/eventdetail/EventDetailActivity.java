/*
 * Shows the events of one calendar day per page in a swipeable ViewPager, opened on the day stored
 * in shared preferences. Pages carry no date of their own when created; each new page shifts the
 * shared selectedDay/Month/Year by its distance from the last page built and tags its list with
 * the result. That date drives a SQLite query for the day's events and, when a year has no stored
 * events, a one-off download. The download callback reports back through a Handler that records
 * the year's count and refreshes the visible page. After a swipe settles, the visible page's date
 * is written back to preferences, and onCreate and onRestoreInstanceState read it from there.
 */
package org.UN.PD.MobileApp.calendar.eventdetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daldelor.extendedcalendarview.ConstantDate;
import com.daldelor.extendedcalendarview.Event;

import java.util.ArrayList;
import java.util.Calendar;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.business_opportunites.BusinessSeminarEventDetailMainActivity;
import org.UN.PD.MobileApp.business_opportunites.CommodityDetailMainActivity;
import org.UN.PD.MobileApp.business_opportunites.RequestOfInformationDetailMainActivity;
import org.UN.PD.MobileApp.business_opportunites.TenderEventDetailMainActivity;
import org.UN.PD.MobileApp.calendar.adapter.EventDetailAdapter;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.parser.DataParser;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.sqlite.EventDataSource;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.CustomSharedPreference;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class EventDetailActivity extends SidebarActivity implements HTTPOperationListener {

    /**
     * Events of the most recently loaded day, shared by instantiateItem and
     * updateViewPagerCurrentItem; loadDayEventList replaces the whole list rather than filling it.
     */
    ArrayList<Event> dayEventlist = new ArrayList<Event>();
    public ImageView menu;
    ImageView back;
    ImageView swaipeLeft;
    ImageView swipeRight;
    /**
     * Event count for ConstantDate.year, filled by loadDayEventList only when the day has no
     * events; zero there can start a download.
     */
    int size = 0;
    ViewPager viewPager;
    public static boolean backPress = false;
    /**
     * Static, so it outlives this instance: while true, the next onResume clears it and recreates
     * the activity once.
     */
    public static boolean activityExist = true;
    public static boolean setAnimation = false;

    private DrawerLayout mDrawerLayout;
    private LinearLayout linear_header;
    private RelativeLayout loading;
    /**
     * Set by onPageSelected and cleared once the scroll goes idle, so the date is saved once per
     * finished swipe and not for pages passed mid-scroll.
     */
    private boolean viewPageChanged = false;
    /**
     * The running date shared by all pages; month is Calendar's zero-based month once
     * calendarOperation has run, while before that it is whatever preferences held.
     */
    int selectedDay;
    int selectedMonth;
    int selectedYear;
    /**
     * Direction of the last page shift: true when the newest page lies left of the previous one.
     * calendarOperation and onBackPressed both read it.
     */
    boolean backward = false;

    // Pages start in the middle so the user can swipe in both directions
    int viewPagerMax = 1000;
    /**
     * With 1000 pages this is 500, leaving 500 steps of swiping each way.
     */
    private final int scrollPageLimit = viewPagerMax / 2;
    /**
     * Position of the last page built; instantiateItem measures day offsets from it, so it must be
     * reset to 500 whenever the pager is put back on page 500.
     */
    private int lastPageSelected = scrollPageLimit;
    public boolean updateCurrentItem = false;

    /**
     * The one pending year download, kept so the progress dialog's cancel can stop it and detach
     * this listener.
     */
    private HTTPOperation httpOperation;
    private ProgressDialog progess_loading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_screen_new);
        Log.v("EventDetailActivity", "EventDetailActivity lifecycle OnCreate");

        // Registers this instance in the app-wide activity stack held by DataManager.
        DataManager.sharedManager().activityStack.add(EventDetailActivity.this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Initialize side bar list
        setSideBarList(mDrawerLayout);

        // Reset before the adapter is set, so the first page built at 500 gets a zero offset and
        // shows the stored date unchanged.
        lastPageSelected = scrollPageLimit;
        back = (ImageView) findViewById(R.id.back);
        swaipeLeft = (ImageView) findViewById(R.id.slide_left);
        swipeRight = (ImageView) findViewById(R.id.slide_right);
        loading = (RelativeLayout) findViewById(R.id.loading);
        loading.setVisibility(View.INVISIBLE);
        //get selection from preferences

        CustomSharedPreference sharedPreference = new CustomSharedPreference(getApplicationContext());
        // A missing key yields 1 for each of day, month and year.
        ConstantDate.day = sharedPreference.getInt("sel_day", 1);
        ConstantDate.month = sharedPreference.getInt("sel_month", 1);
        ConstantDate.year = sharedPreference.getInt("sel_year", 1);

        selectedDay = ConstantDate.day;
        selectedMonth = ConstantDate.month;
        selectedYear = ConstantDate.year;
        Log.v("EventDetailActivity", "CustomSharedPreference Current Date: " +
                selectedDay + " / " + selectedMonth + " / " + selectedYear + " lastPageSelected " + lastPageSelected);

        progess_loading = new ProgressDialog(this);
        progess_loading.setTitle("Loading");
        progess_loading.setMessage("Please Wait...");
        progess_loading.setCanceledOnTouchOutside(false);
        // Cancelling the dialog cancels the request and clears its listener, so downloadFinished
        // or downloadFailed no longer reach this activity.
        progess_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (httpOperation != null) {
                    httpOperation.cancel();
                    httpOperation.setListener(null);
                    httpOperation = null;
                }
            }
        });
        // The dialog stays hidden until loadDayEventList starts a download.
        progess_loading.dismiss();

        viewPager = (ViewPager) findViewById(R.id.pager_new);
        MyPagerAdapter adapter = new MyPagerAdapter(getApplicationContext());

        viewPager.setAdapter(adapter);
        // Must follow setAdapter; page 500 is built with count 0, so it shows the preference date.
        viewPager.setCurrentItem(scrollPageLimit);


        linear_header = (LinearLayout) findViewById(R.id.layout_header);
        // An empty listener still makes the header clickable, so touches on it are consumed here.
        linear_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No Implementation
            }
        });

        menu = (ImageView) findViewById(R.id.image_menu);
        if (UtilMethods.isTablet()) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
        }

        LinearLayout linearLayoutPager = (LinearLayout) findViewById(R.id.linear_pager);

        linearLayoutPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swaipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One page left is one day earlier; ViewPager keeps the index within 0 to 999, so
                // at either end the arrow does nothing.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);

            }
        });

        swipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);

            }
        });

        viewPager.invalidate();

        // onPageSelected can fire before the swipe animation ends, so saving waits for
        // SCROLL_STATE_IDLE, when the current item is final.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPageChanged = true;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Persist the selected date once the page has settled
                if (viewPageChanged && i == ViewPager.SCROLL_STATE_IDLE) {
                    storeSelectedOffline();
                    viewPageChanged = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Log.v("EventDetailActivity", "EventDetailActivity lifecycle onResume lifecycleactivityExist" + activityExist);

        // recreate runs onSaveInstanceState and onRestoreInstanceState, and the latter also clears
        // activityExist, so the recreated instance's onResume goes straight to super.
        if (activityExist) {
            activityExist = false;
            this.recreate();
        }

        super.onResume();
    }

    /**
     * Date of one page, stored as the tag of that page's ListView so it can be read back without
     * recomputing offsets.
     */
    public class YearTag {
        int day;
        int month;
        int year;

        public YearTag(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }
    }

    /**
     * Reads the visible page's YearTag and writes it to the same three preference keys that
     * onCreate and onRestoreInstanceState read.
     */
    public void storeSelectedOffline() {
        try {
            Log.v("EventDetailActivity", "EventDetailActivity storeSelectedOffline view " + viewPager.getCurrentItem());
            // Pages are tagged with their Integer position in instantiateItem, and findViewWithTag
            // compares with equals, so the boxed current item finds the page. If that page is not
            // attached, view is null, the next dereference throws, and the catch below only logs.
            LinearLayout view = (LinearLayout) viewPager.findViewWithTag(viewPager.getCurrentItem());
            if (view == null) {
                Log.v("EventDetailActivity", "EventDetailActivity storeSelectedOffline view null");
            } else {
                Log.v("EventDetailActivity", "EventDetailActivity storeSelectedOffline view not null");
            }
            Log.v("EventDetailActivity", "EventDetailActivity storeSelectedOffline ");
            ListView currentListView = (ListView) view.findViewById(R.id.listView_event);

            // The month saved here is the zero-based one from calendarOperation, so the next read
            // gives Calendar months directly.
            YearTag tag = (YearTag) currentListView.getTag();

            Log.v("EventDetailActivity", "storeSelectedOffline Current Date: " +
                    tag.day + " / " + tag.month + " / " + tag.year);
            CustomSharedPreference sharedPreference = new CustomSharedPreference(getApplicationContext());

            sharedPreference.putInt("sel_day", tag.day);
            sharedPreference.putInt("sel_month", tag.month);
            sharedPreference.putInt("sel_year", tag.year);

            // Until commit runs, the puts may not be persisted.
            sharedPreference.commit();
        } catch (Exception E) {
            Log.v("EventDetailActivity", "EventDetailActivity storeSelectedOffline " + E.getMessage());
        }
    }

    /**
     * Pages are built on demand, and each build moves the shared date, so the date a page shows
     * depends on the order ViewPager builds pages, not only on its position.
     */
    private class MyPagerAdapter extends PagerAdapter {
        Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Fixed at 1000 pages, so the calendar can be swiped at most 500 days either way from
            // the opening day.
            return viewPagerMax;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent; the page is attached to the container further down, after
            // its list and tags are set.
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.viewpager_list, null);

            final ListView currentListView = (ListView) itemView.findViewById(R.id.listView_event);
            TextView txtMonth = (TextView) itemView.findViewById(R.id.txtTemp);
            String currentMonthName = "";
            // Number of days between the previously selected page and this one
            int count = 0;
            // Offset relative to the last page built, not to the visible one. Example: last 500
            // showing 10 March, building 501 gives count -1 and moves to 11 March; building 499
            // next gives count 2 and moves back two days to 9 March.
            if (lastPageSelected != position) {
                count = lastPageSelected - position;
                lastPageSelected = position;
            }

            Log.v("EventDetailActivity", "EventDetailActivity instantiateItem :  lastPageSelected " + lastPageSelected + " : count" + count);
            Log.v("EventDetailActivity", "EventDetailActivity instantiateItem :  selectedDay " +
                    selectedDay + " / " + selectedMonth + " / " + selectedYear);
            // A negative count means a forward swipe: backward is set false and the day moves
            // later by -count days. A positive count sets backward true and the day moves
            // earlier. Zero leaves the date unchanged.
            if (count < 0) {
                backward = false;
                calendarOperation(selectedDay, selectedMonth, selectedYear, -count);
            } else if (count > 0) {
                backward = true;
                calendarOperation(selectedDay, selectedMonth, selectedYear, count);
            }

            Log.v("EventDetailActivity", "EventDetailActivity instantiateItem :  selectedDay after" +
                    selectedDay + " / " + selectedMonth + " / " + selectedYear);

            // Header text comes from ConstantDate for the shifted date, before the day's events
            // are queried.
            currentMonthName = ConstantDate.getMonthName(selectedYear, selectedMonth, selectedDay);
            // May start the year download; its completion later refreshes the current page through
            // updateViewPagerCurrentItem.
            loadDayEventList(selectedDay, selectedMonth, selectedYear);
            txtMonth.setText("" + currentMonthName);

            Log.d("EventDetailActivity", "Max 2147483647 scrollPageLimit " + scrollPageLimit);

            Log.v("EventDetailActivity", "day event size; " + dayEventlist.size());

            // Parallel arrays: index i of each holds one field of the i-th event, so the adapter
            // gets name, colour, type and nid in matching order.
            String[] events = new String[dayEventlist.size()];
            String[] colors = new String[dayEventlist.size()];
            String[] types = new String[dayEventlist.size()];
            String[] nids = new String[dayEventlist.size()];

            for (int i = 0; i < dayEventlist.size(); i++) {
                Event e = dayEventlist.get(i);
                events[i] = e.getName();
                colors[i] = e.getColor();
                types[i] = e.getType();
                nids[i] = e.getNid();
            }
            EventDetailAdapter eventDetailLisAdapter = new EventDetailAdapter(getApplicationContext(), events, colors, types, nids);
            currentListView.setAdapter(eventDetailLisAdapter);
            currentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("EventDetailActivity", "dayEventList onclick : " + position);
                    // Expects the row's tag to be an EventViewHolder carrying its Event; the event
                    // is taken from the row, not from dayEventlist, which may already belong to
                    // another page.
                    EventViewHolder holder = (EventViewHolder) view.getTag();
                    Event mEvent = holder.event;
                    Log.v("EventDetailActivity", "dayEventList onclick EventName : " + mEvent.getName());
                    // Types are matched ignoring case, and each detail screen gets its own extra
                    // keys; hq_holiday and unknown types open nothing.
                    if (mEvent.getType().equalsIgnoreCase("expression_of_interest")) {
                        Intent intent = new Intent(EventDetailActivity.this, CommodityDetailMainActivity.class);
                        intent.putExtra("commodity_nid", mEvent.getNid());
                        intent.putExtra("commodity_title", mEvent.getName());
                        startActivity(intent);
                    } else if (mEvent.getType().equalsIgnoreCase("request_for_information")) {
                        Intent intent = new Intent(EventDetailActivity.this, RequestOfInformationDetailMainActivity.class);
                        intent.putExtra("rfi_nid", mEvent.getNid());
                        intent.putExtra("rfi_title", mEvent.getName());
                        startActivity(intent);
                    } else if (mEvent.getType().equalsIgnoreCase("tender")) {
                        Intent intent = new Intent(EventDetailActivity.this, TenderEventDetailMainActivity.class);
                        intent.putExtra("nid", mEvent.getNid());
                        intent.putExtra("title", mEvent.getName());
                        startActivity(intent);
                    } else if (mEvent.getType().equalsIgnoreCase("business_seminar")) {
                        Intent intent = new Intent(EventDetailActivity.this, BusinessSeminarEventDetailMainActivity.class);
                        intent.putExtra("nid", mEvent.getNid());
                        intent.putExtra("title", mEvent.getName());
                        startActivity(intent);
                    } else if (mEvent.getType().equalsIgnoreCase("hq_holiday")) {

                    } else {

                    }
                }
            });
            // Set after a download finishes, so the next page built also reloads the visible page
            // once with the new data.
            if (updateCurrentItem) {
                updateViewPagerCurrentItem();
                updateCurrentItem = false;
            }

            // Captures the date after the shift, so storeSelectedOffline and
            // updateViewPagerCurrentItem see exactly what this page shows.
            YearTag tag = new YearTag(selectedDay, selectedMonth, selectedYear);
            currentListView.invalidate();
            currentListView.setTag(tag);

            container.addView(itemView);
            // This Integer tag is what storeSelectedOffline and updateViewPagerCurrentItem search
            // for with getCurrentItem.
            itemView.setTag(position);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; the shared date is not shifted back, so rebuilding it later
            // moves the date again from lastPageSelected.
            container.removeView((LinearLayout) object);

        }
    }

    /**
     * Moves the date offset days in the direction given by the backward field and writes the
     * result to both the fields and the ConstantDate statics. Example: 31 January (pmonth 0),
     * offset 1, backward false gives 1 February, month 1.
     */
    public void calendarOperation(int pday, int pmonth, int pyear, int offset) {


        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based here, so pmonth is 0 for January.
        c.set(pyear, pmonth, pday);

        // backward true subtracts days and false adds them. Calendar days are added, so a
        // daylight-saving change moves no date.
        if (backward)
            c.add(Calendar.DATE, -offset);
        else
            c.add(Calendar.DATE, offset);

        // Calendar has rolled over month and year, so these always form a valid date.
        selectedDay = c.get(Calendar.DATE);
        selectedMonth = c.get(Calendar.MONTH);
        selectedYear = c.get(Calendar.YEAR);
        ConstantDate.day = selectedDay;
        ConstantDate.month = selectedMonth;
        ConstantDate.year = selectedYear;

    }

    /**
     * Queries the day's events into dayEventlist. When there are none, it takes the year's count
     * from the in-memory cache or SQLite and starts a download only if both are empty.
     */
    private void loadDayEventList(int pday, int pmonth, int pyear) {
        // Callers pass Calendar's zero-based month; the data source is queried with a one-based
        // month, so 0 becomes 1 for January.
        pmonth += 1;
        Log.v("EventDetailActivity", "Current Date: " +
                selectedDay + " / " + selectedMonth + " / " + selectedYear);
        EventDataSource mDataSource = new EventDataSource(getApplicationContext());
        if (dayEventlist.size() > 0) {
            dayEventlist.clear();
        }
        Log.v("EventDetailActivity", " EventDetailActivity loadDayEventList");
        // The list built for the previous day is dropped and replaced by a fresh one from the data
        // source.
        dayEventlist = mDataSource.getEventReadByDayOperation(pday, pmonth, pyear);
        Log.v("EventDetailActivity", " EventDetailActivity loadDayEventList size " + dayEventlist.size());

        size = 0;
        if (dayEventlist.size() == 0) {

            try {
                // Unboxing a missing entry's null throws, which sends control to the SQLite count
                // below.
                size = ConstantDate.yearEventSize.get(ConstantDate.year);
                Log.v("EventDetailActivity", "checkEventParse hashtable year : " + ConstantDate.year + " : size : yearEventSize" + ConstantDate.yearEventSize.size());

            } catch (Exception ex) {
                // Counts stored events for the year when the cache has no entry.
                size = new EventDataSource(getApplicationContext()).getEventReadByYearOperation(ConstantDate.year);
                Log.v("EventDetailActivity", "checkEventParse sqlite year : " + ConstantDate.year + " : size" + size + " : yearEventSize" + ConstantDate.yearEventSize.size());

            }

            // No events stored for this year and no count kept from a download yet, so download them
            if (size == 0 && !ConstantDate.yearEventSize.containsKey(ConstantDate.year)) {
                progess_loading.show();
                String url = "https://events.example/ws/events/getEventsOfYear?year=" + ConstantDate.year;

                Log.v("EventDetailActivity", " Next Year URL : " + url);
                // Uses the calendar database expiry constant; the request is GET and runs on the
                // operation queue, not on this thread.
                httpOperation = new HTTPOperation(url, HTTPOperation.HTTP_GET, false, Constants.DATABASE_EXPIRY_CALENDAR);
                // The year travels with the request, so downloadFinished parses into the year that
                // was asked for even if ConstantDate.year changes meanwhile.
                httpOperation.addUserInfo("year", ConstantDate.year);
                httpOperation.setListener(this);
                OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
            }
        }


    }


    @Override
    public void downloadFinished(byte[] data, HTTPOperation op) {


        // Decodes with the platform default charset.
        String result = new String(data);
        Log.v("Events Logs", " downloadFinished " + op.getResponseCode());
        Log.v("Events Logs", " downloadFinished " + result);

        // The parser needs a context, set through its static field before parsing.
        DataParser.context = getApplicationContext();
        DataParser.parseEvent(result, (Integer) op.getUserInfoForKey("year"));

        // Switches to the handler, whose thread runs the UI work of dismissing the dialog and
        // rebuilding the list.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("message", "Success");
        msg.setData(bundle);
        handler.sendMessage(msg);


    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread. Success and failure are handled alike; the message text is read but not used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String state = msg.getData().getString("message");

            EventDataSource mDataSource = new EventDataSource(getApplicationContext());

            Integer size_temp = mDataSource.getEventReadByYearOperation(ConstantDate.year);

            Integer year = ConstantDate.year;
            // Storing the count, even 0, puts the year in the cache, so loadDayEventList will not
            // download that year again. Example: a failed download for a year with no rows stores
            // 0, and later empty days stay empty without a new request.
            ConstantDate.yearEventSize.put(year, size_temp);
            progess_loading.dismiss();

            // Runs after the count is cached, so the reload it does cannot start a second download
            // for the same year.
            updateViewPagerCurrentItem();
            // Makes the next page built refresh the current page once more.
            updateCurrentItem = true;

        }
    };

    @Override
    public void downloadFailed(HTTPOperation op) {
        // Sent to the same handler as success, so the dialog is dismissed either way.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("message", "Fail");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    /**
     * Rebuilds the visible page's list from its own YearTag, leaving the shared date and other
     * pages untouched. If no attached page has the current item's tag, the lookup throws and the
     * catch only logs.
     */
    public void updateViewPagerCurrentItem() {

        try {

            LinearLayout view = (LinearLayout) viewPager.findViewWithTag(viewPager.getCurrentItem());
            ListView currentListView = (ListView) view.findViewById(R.id.listView_event);
            YearTag tag = (YearTag) currentListView.getTag();
            Log.v("EventDetailActivity", "storeSelectedOffline Current Date: " +
                    tag.day + " / " + tag.month + " / " + tag.year);

            // Also replaces dayEventlist, which instantiateItem shares.
            loadDayEventList(tag.day, tag.month, tag.year);
            String[] events = new String[dayEventlist.size()];
            String[] colors = new String[dayEventlist.size()];
            String[] types = new String[dayEventlist.size()];
            String[] nids = new String[dayEventlist.size()];

            for (int i = 0; i < dayEventlist.size(); i++) {
                Event e = dayEventlist.get(i);
                events[i] = e.getName();
                colors[i] = e.getColor();
                types[i] = e.getType();
                nids[i] = e.getNid();
            }
            EventDetailAdapter eventDetailLisAdapter = new EventDetailAdapter(getApplicationContext(), events, colors, types, nids);
            currentListView.setAdapter(eventDetailLisAdapter);
        } catch (Exception E) {
            Log.v("EventDetailActivity", "EventDetailActivity storeSelectedOffline " + E.getMessage());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.v("EventDetailActivity", " EventDetailActivity onConfigurationChanged ");
    }

    @Override
    protected void onDestroy() {
        Log.v("EventDetailActivity", "EventDetailActivity onDestroy called ");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        Log.v("EventDetailActivity", "EventDetailActivity onBackPressed  : " + backward);
        // Static flag left set after this activity goes away.
        backPress = true;
        // Both branches step one day with offset -1. Their direction depends on the backward flag
        // left over from the last page created.
        if (backward)
            calendarOperation(selectedDay, selectedMonth, selectedYear, -1);
        else
            calendarOperation(selectedDay, selectedMonth, selectedYear, -1);
        // The date left after the one-day step is published as the selected date before the
        // activity is popped. Example: backward false and 11 March gives 10 March.
        ConstantDate.setSelectedDate(ConstantDate.day, ConstantDate.month, ConstantDate.year);

        Log.v("EventDetailActivity", "EventDetailActivity onBackPressed :  ConstantDate.day " +
                ConstantDate.day + " / " + ConstantDate.month + " / " + ConstantDate.year);

        super.onBackPressed();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v("EventDetailActivity", "EventDetailActivity lifecycle onRestoreInstanceState  : ");
        CustomSharedPreference sharedPreference = new CustomSharedPreference(getApplicationContext());
        // Same defaults as onCreate: 1 for any missing key.
        ConstantDate.day = sharedPreference.getInt("sel_day", 1);
        ConstantDate.month = sharedPreference.getInt("sel_month", 1);
        ConstantDate.year = sharedPreference.getInt("sel_year", 1);

        selectedDay = ConstantDate.day;
        selectedMonth = ConstantDate.month;
        selectedYear = ConstantDate.year;
        // Resetting to 500 and moving the pager there makes the next page built use a zero offset
        // from the restored date.
        lastPageSelected = scrollPageLimit;
        viewPager.setCurrentItem(lastPageSelected);
        // Stops onResume from recreating this activity again.
        activityExist = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.v("EventDetailActivity", "EventDetailActivity lifecycle onSaveInstanceState  : ");
    }
}
