/*
 * Supplies the cells of one month for an AbsListView grid. refreshDays, run by both constructors,
 * turns the month held in cal into a days array and a matching dayList of Day objects: leading
 * padding cells with day 0, then one Day per date carrying its Julian day and the events that
 * addEventDayListHashMap mapped to that date from ExtendedCalendarView.eventlist. getView renders
 * each Day in a recycled ViewHolderCalendar. It colors the five event-type markers from
 * ExtendedCalendarView.eventColor_list, shows those whose type occurs, marks the ConstantDate
 * selection and sizes the cell to one row of the grid height.
 */
package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.utils.Utils;

public class CalendarAdapter extends BaseAdapter {

	/**
	 * Page index set by the owner through setViewPagerPosition; the adapter only stores and
	 * returns it.
	 */
	private int viewPagerPos;
	private String className = "CalendarAdapter";
	Context context;
	ArrayList<Day> dayList = new ArrayList<Day>();
	/**
	 * Index of the first padding slot in days.
	 */
	static final int FIRST_DAY_OF_WEEK = 0;

	ViewHolderCalendar viewHolder = null;
	Calendar cal;
	LayoutInflater inflater = null;
	public String[] days;
	int screenHeight = 0;
	/**
	 * Number of grid rows, from CalendarUtil; each cell's height is grid_height divided by this.
	 */
	int maxWeekInMonth = 0;
	/**
	 * When true, addEventDayListHashMap returns an empty map so no cell gets events; set through
	 * the constructor or clearDatList and read on the next refreshDays.
	 */
	private boolean skipEvents = false;
	/**
	 * Number of distinct day keys in the last event map built, which includes key 0 whenever a
	 * range starts before the month.
	 */
	private int noEventhashMap = 0;

	public CalendarAdapter(Context ctx, Calendar cal) {
		this.cal = cal;
		this.context = ctx;
		screenHeight = Utils.getScreenHeight(context);
		refreshDays();
	}

	public CalendarAdapter(Context ctx, Calendar cal, boolean skipEvents) {
		this.cal = cal;
		this.context = ctx;
		screenHeight = Utils.getScreenHeight(context);
		this.skipEvents = skipEvents;
		refreshDays();
	}
	
	public int getNoEventhashMap(){
		return noEventhashMap;
	}

	@Override
	public int getCount() {
		// Counts padding plus real days, which equals dayList's size after refreshDays.
		return days.length;
	}

	public void setViewPagerPosition(int pagerPos) {
		this.viewPagerPos = pagerPos;
	}

	public int getViewPagerPosition() {
		return this.viewPagerPos;
	}

	@Override
	public Object getItem(int position) {
		return dayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getMonth() {
		return cal.get(Calendar.MONTH);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder pattern: a new cell inflates day_view and caches its child views in the tag,
		// while a recycled cell reuses the cached ones.
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			viewHolder = new ViewHolderCalendar();
			convertView = inflater.inflate(R.layout.day_view, null);
			viewHolder.today = (FrameLayout) convertView.findViewById(R.id.today_frame);
			viewHolder.dayTV = (TextView) convertView.findViewById(R.id.month);
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			viewHolder.exp_interest = (LinearLayout) convertView
					.findViewById(R.id.exp_interest);
			viewHolder.req_info = (LinearLayout) convertView
					.findViewById(R.id.req_info);
			viewHolder.tender = (LinearLayout) convertView
					.findViewById(R.id.tender);
			viewHolder.business_seminar = (LinearLayout) convertView
					.findViewById(R.id.business_seminar);
			viewHolder.hq_holiday = (LinearLayout) convertView.findViewById(R.id.hq_holiday);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderCalendar) convertView.getTag();
		}

		try {
			// Each ColorObject names a marker by color_value; Color.parseColor throws on a code it
			// cannot parse, and the catch then skips the remaining colors for this cell.
			for (int i = 0; i < ExtendedCalendarView.eventColor_list.size(); i++) {
				ColorObject obj = ExtendedCalendarView.eventColor_list.get(i);
				int color = Color.parseColor(obj.color_code);

				if (obj.color_value
						.equalsIgnoreCase("expression_of_interest")) {
					viewHolder.exp_interest.setBackgroundColor(color);
				} else if (obj.color_value
						.equalsIgnoreCase("request_for_information")) {
					viewHolder.req_info.setBackgroundColor(color);
				} else if (obj.color_value
						.equalsIgnoreCase("business_seminar")) {
					viewHolder.business_seminar.setBackgroundColor(color);
				} else if (obj.color_value
						.equalsIgnoreCase("hq_holiday")) {
					viewHolder.hq_holiday.setBackgroundColor(color);
				} else if (obj.color_value.equalsIgnoreCase("tender")) {
					viewHolder.tender.setBackgroundColor(color);
				}
			}

		} catch (Exception ex) {
			Log.v(className,
					"Calendar Adapter Color change Exception :"
							+ ex.getMessage());
		}
		// today
		viewHolder.today.setVisibility(View.GONE);
		Day today = dayList.get(position);

		viewHolder.day = today;

		if (today.getYear() == cal.get(Calendar.YEAR)
				&& today.getMonth() == cal.get(Calendar.MONTH)
				&& today.getDay() == cal.get(Calendar.DAY_OF_MONTH)) {

			if (ConstantDate.day == 0) {
				viewHolder.today.setVisibility(View.INVISIBLE);
			} else {

				viewHolder.today.setVisibility(View.INVISIBLE);
			}

		} else {
			viewHolder.today.setVisibility(View.GONE);
		}

		// Only a cell matching the selected day, month and year from ConstantDate ends with the
		// frame visible, and that frame is also kept in ExtendedCalendarView.mTempDay.
		if ((today.getDay() == ConstantDate.selecedDay)
				&& (today.getMonth() == ConstantDate.selectedMonth)
				&& (today.getYear() == ConstantDate.selectedYear)) {
			viewHolder.today.setVisibility(View.VISIBLE);
			ExtendedCalendarView.mTempDay = viewHolder.today;
		} else {
			viewHolder.today.setVisibility(View.INVISIBLE);
		}

		Day data = dayList.get(position);

		viewHolder.dayTV.setVisibility(View.VISIBLE);
		viewHolder.rl.setVisibility(View.VISIBLE);

		// All markers are hidden first because a recycled view keeps the visibility set for its
		// previous day.
		viewHolder.exp_interest.setVisibility(View.INVISIBLE);
		viewHolder.business_seminar.setVisibility(View.INVISIBLE);
		viewHolder.tender.setVisibility(View.INVISIBLE);
		viewHolder.req_info.setVisibility(View.INVISIBLE);
		viewHolder.hq_holiday.setVisibility(View.INVISIBLE);
		
		if (data.getNumOfEvenets() > 0) {
			ArrayList<Event> eventList = data.getEvents();
			for (int k = 0; k < eventList.size(); k++) {
				Event event = eventList.get(k);

				// Only the five known types have a marker; other types show nothing, and several
				// events of one type show the same single marker.
				if (event.getType().equalsIgnoreCase("expression_of_interest")) {
					viewHolder.exp_interest.setVisibility(View.VISIBLE);
				} else if (event.getType().equalsIgnoreCase(
						"request_for_information")) {
					viewHolder.req_info.setVisibility(View.VISIBLE);
				} else if (event.getType().equalsIgnoreCase("tender")) {
					viewHolder.tender.setVisibility(View.VISIBLE);
				} else if (event.getType()
						.equalsIgnoreCase("business_seminar")) {
					viewHolder.business_seminar.setVisibility(View.VISIBLE);
				}else if (event.getType()
						.equalsIgnoreCase("hq_holiday")) {
					viewHolder.hq_holiday.setVisibility(View.VISIBLE);
				}
			}
		} else {
			viewHolder.exp_interest.setVisibility(View.INVISIBLE);
			viewHolder.business_seminar.setVisibility(View.INVISIBLE);
			viewHolder.tender.setVisibility(View.INVISIBLE);
			viewHolder.req_info.setVisibility(View.INVISIBLE);
		}

		// Day 0 marks a leading padding cell, whose content is removed from the layout.
		if (data.getDay() == 0) {
			viewHolder.rl.setVisibility(View.GONE);
		} else {
			viewHolder.dayTV.setVisibility(View.VISIBLE);
			viewHolder.dayTV.setText(String.valueOf(data.getDay()));
		}

		int height = 0;

		// Rows share the grid height equally: a grid_height of 600 over 5 weeks gives each cell
		// 120 pixels.
		height = (ExtendedCalendarView.grid_height / maxWeekInMonth);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		AbsListView.LayoutParams gridViewParams = new AbsListView.LayoutParams(
				params);
		convertView.setLayoutParams(gridViewParams);
		convertView.refreshDrawableState();

		return convertView;
	}

	/**
	 * Only stores the flag; dayList changes on the next refreshDays.
	 */
	public void clearDatList(boolean skip) {
		this.skipEvents = skip;
	}

	public void refreshDays() {

		int pos = 0;

		TimeZone tz = TimeZone.getDefault();

		// clear it
		dayList.clear();

		int startingDay = 0;
		int totaldays = 0;
		int month = 0;
		int year = 0;

		days = null;
		// getActualMaximum gives the real length of the month, such as 28 or 29 for February.
		totaldays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the leading offset is right
		// only when cal holds the first of the month.
		startingDay = cal.get(Calendar.DAY_OF_WEEK);

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);

		maxWeekInMonth = CalendarUtil.getNumberOfWeeksOfMonth(startingDay,
				totaldays);

		Hashtable dayHashMap = addEventDayListHashMap(year, month);

		// Both branches size the array as the real days plus startingDay - 1 blanks; a 31-day
		// month starting on Wednesday (4) gets 34 slots.
		if (startingDay == Calendar.SUNDAY) {
			days = new String[totaldays + startingDay - 1];
		} else {
			days = new String[totaldays + startingDay - 1];
		}

		// The loop adds startingDay blanks and the removal below drops one, leaving startingDay -
		// 1: for Wednesday pos ends at 4, dayList keeps 3 blanks and dates fill days[3] onward. On
		// Sunday pos is 1, so dates start at index 0.
		if (startingDay > Calendar.SUNDAY) {
			// Blank days for each day of week
			for (int i = FIRST_DAY_OF_WEEK; i < (startingDay + FIRST_DAY_OF_WEEK); i++) {
				// Blank weeks
				days[pos++] = "";
				Day day = new Day(context, 0, 0, 0);
				dayList.add(day);
			}
		} else {
			pos = 1;
		}

		if (pos > 0 && dayList.size() > 0 && pos != 1) {
			dayList.remove(pos - 1);
		}
		int day1 = 1;

		for (int i = pos - 1; i < days.length; i++) {

			Day day = new Day(context, day1, year, month);

			// Keeps the current time of day, then passes the default zone's offset at that instant
			// so Time.getJulianDay counts local days.
			Calendar cdate2 = Calendar.getInstance();
			cdate2.set(year, month, day1);

			int julianDay = Time.getJulianDay(cdate2.getTimeInMillis(),
					TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cdate2
							.getTimeInMillis())));

			day.setAdapter(this);
			day.setStartDay(julianDay);
			days[i] = "" + day1;
			day1++;

			try {

				// Keys are day numbers boxed as Integer, matching the puts in
				// addEventDayListHashMap; a day with no entry gets null, the size call throws and
				// the empty catch leaves that day without events.
				ArrayList<Event> eventlist = (ArrayList<Event>) dayHashMap
						.get(day.getDay());

				for (int k = 0; k < eventlist.size(); k++) {
					day.addEvent(eventlist.get(k));

				}

			} catch (Exception ex) {
			}

			dayList.add(day);
		}

	}

	/*
	 * This function loops over the event array and creates a map of
	 * <day, List<Event>>. One day can have several events, hence the list.
	 */
	public Hashtable addEventDayListHashMap(int dispalyYear, int displayMonth) {

		Log.v("ExtendedCalendarView", "addEventDayListHashMap12345 "
				+ this.skipEvents);
		// Maps each day of the month to the list of events covering it.
		Hashtable list = new Hashtable();
		try {

			// When skipEvents is true the map stays empty, so no cell shows event markers.
			if (!this.skipEvents) {

				this.skipEvents = false;
				// For each event, start and end bound the day numbers to mark in the displayed
				// month: a range that begins before the month gets start 0, and one that runs past
				// it gets end totaldays.
				for (int k = 0; k < ExtendedCalendarView.eventlist.size(); k++) {
					Event ev = ExtendedCalendarView.eventlist.get(k);
					Date date = ev.date_startDate;
					Date date2 = ev.date_endDate;
					int totaldays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

					Calendar current = Calendar.getInstance();
					current.setTime(date);

					Calendar currentEndDate = Calendar.getInstance();
					currentEndDate.setTime(date2);

					int startYear = current.get(Calendar.YEAR);
					int endYear = currentEndDate.get(Calendar.YEAR);

					int startMonth = current.get(Calendar.MONTH);
					int endMonth = currentEndDate.get(Calendar.MONTH);

					int start = 0;
					int end = 0;

					// Months are compared without their years in the branches below, and the years
					// only choose between the event's own day and the month edge. Showing March
					// 2024, an event from 27 February to 3 March 2024 takes the second branch, so
					// start is 0 and end is ev.endDate.
					if (startYear == dispalyYear || endYear == dispalyYear) {

						if ((startMonth == displayMonth)
								&& (endMonth == displayMonth)) {
							if ((startYear == dispalyYear)
									&& (endYear == dispalyYear)) {
								start = ev.startDate;
								end = ev.endDate;
							} else if (startYear == dispalyYear) {
								start = ev.startDate;
								end = totaldays;
							} else if (endYear == dispalyYear) {
								end = ev.endDate;
								start = 0;
							} else {
								start = ev.startDate;
								end = ev.endDate;
							}
						} else if ((startMonth != displayMonth)
								&& (endMonth == displayMonth)) {
							start = 0;
							if (endYear == dispalyYear) {
								end = ev.endDate;
							} else {
								end = totaldays;
							}
						} else if ((startMonth == displayMonth)
								&& (endMonth != displayMonth)) {
							if (startYear == dispalyYear) {
								start = ev.startDate;
								end = totaldays;
							} else {
								start = 0;
								end = totaldays;
							}
						} else {
							start = 0;
							end = totaldays;
						}

					} else {
						// When neither year equals the displayed year, the whole span from 0 to
						// totaldays is marked.
						start = 0;
						end = totaldays;
					}

					// Inclusive at both ends; get returns null for a day not yet in the map, add
					// then throws and the catch starts a fresh list holding this event.
					for (int i = start; i <= end; i++) {
						ArrayList<Event> list2 = new ArrayList<Event>();
						try {
							list2 = (ArrayList<Event>) list.get(i);

							list2.add(ev);
							list.put(i, list2);
						} catch (Exception ex) {
							list2 = new ArrayList<Event>();
							list2.add(ev);
							list.put(i, list2);
						}
					}

				}

			}
			// Reached only when the loop finishes; if it throws, the partly filled map is returned
			// and the count keeps its previous value.
			noEventhashMap = list.size();
		} catch (Exception e) {
			Log.v("ExtendedCalendarView", "Exception : " + e.getMessage());
		}
		return list;

	}

	/**
	 * Holds one cell's child views, stored as that cell's tag, together with the Day it last
	 * showed.
	 */
	static class ViewHolderCalendar {

		TextView dayTV;
		RelativeLayout rl;
		FrameLayout today;
		LinearLayout exp_interest;
		LinearLayout business_seminar;
		LinearLayout req_info;
		LinearLayout tender;
		LinearLayout hq_holiday;

		Day day;

	}

}
