package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * One cell of the month grid: day of month (0 for a leading blank), year, zero-based month and
 * the events that cover that day.
 */
public class Day {

	private Context context;
	private int day, year, month;
	private int startDay;
	private BaseAdapter adapter;
	/**
	 * Starts empty and is never null, so callers can count or loop without a check.
	 */
	private ArrayList<Event> events = new ArrayList<Event>();

	public Day(Context context, int day, int year, int month) {
		this.context = context;
		this.day = day;
		this.year = year;
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Counts only the events added through addEvent or through the returned list.
	 */
	public int getNumOfEvenets() {
		return events.size();
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes also change this day.
	 */
	public ArrayList<Event> getEvents() {
		return events;
	}

	public void addEvent(Event event) {
		events.add(event);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * @param startDay Julian day of this day
	 */
	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}
}
