/*
 * Keeps calendar state in static fields shared across the app: a displayed month and year, a
 * selected date, date-picker month and year, and a per-year event size table. resetCalendar zeroes
 * the displayed and selected dates, and isDateUnset reports unset only while day, month and year
 * are all zero.
 */
package com.daldelor.extendedcalendarview;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

import org.UN.PD.MobileApp.utils.Utils;

public class ConstantDate  {
	public static int day, month, year;
	public static int selecedDay, selectedMonth, selectedYear;
	public static int monthDatePicker, yearDatePicker;

	public static Hashtable<Integer, Integer> yearEventSize = new Hashtable<>();

	public static void setSelectedDate(int day, int month, int year) {
			selecedDay = day;
			selectedMonth = month;
			selectedYear = year;

	}

	public static void resetCalendar() {
		day = 0;
		month = 0;
		year = 0;
		selecedDay = 0;
		selectedMonth = 0;
		selectedYear = 0;
	}
	public static boolean isDateUnset() {
		boolean dateUnset = false;
		if (day!=0 || month!=0 || year!=0) {
			dateUnset = false;
		} else {
			dateUnset = true;
		}
		return dateUnset;
	}

	public static void setCalendarConstant(int yr, int mnth) {
		month = mnth;
		year = yr;
	}

	/**
	 * Builds the ordinal day, then " of ", then the locale's long month name and the year
	 * argument; month is zero-based as Calendar.set expects, so (2020, 0, 3) gives
	 * Utils.ordinal(3) + " of January 2020".
	 */
	public static String getMonthName(int year, int month, int day) {
		String monthName = "";
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		String ordinalIndicator = Utils.ordinal(calendar
				.get(Calendar.DAY_OF_MONTH));
		monthName = ordinalIndicator
				+ " of "
				+ calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
				Locale.getDefault()) + " " + year;
		return monthName;
	}
}
