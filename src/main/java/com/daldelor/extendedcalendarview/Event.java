package com.daldelor.extendedcalendarview;

import java.util.Date;

import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * One calendar event, as parsed from the events web service or read from the event table.
 * startDate and endDate are the days of month of the start and end dates.
 */
public class Event {

	private String nid, name, type, color, start_date, end_date;
	/**
	 * Public, so they can be changed after construction. The Dates below are not parsed again from
	 * them.
	 */
	public int startDate, endDate;
	public Date date_startDate, date_endDate;

	/**
	 * Keeps the date strings and the day numbers as given. The two Dates are parsed from the
	 * strings once, here.
	 */
	public Event(String nid, String name, String type, String color, String start_date, String end_date,
			int startDate, int endDate) {
		this.nid = nid;
		this.name = name;
		this.type = type;
		this.color = color;
		this.start_date = start_date;
		this.end_date = end_date;
		this.startDate = startDate;
		this.endDate = endDate;
		// Rows built only for a list pass empty dates, and their Dates stay null.
		this.date_startDate = UtilMethods.parseDateToDate(start_date);
		this.date_endDate = UtilMethods.parseDateToDate(end_date);
	}

	public String getNid() {
		return nid;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getColor() {
		return color;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}
}
