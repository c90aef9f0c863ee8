/*
 * Gives a month's length from java.util.Calendar's rules.
 */
package org.UN.PD.MobileApp.utils;

import java.util.Calendar;

public class UtilsDate {

	/**
	 * month is 1 to 12; (2024, 2) gives 29.
	 */
	public static int getLastDayOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Day 1 avoids rolling into the next month.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
