package com.daldelor.extendedcalendarview;

/**
 * Static helpers for the calendar grid and the event type names.
 */
public class CalendarUtil {

	/**
	 * Rows of the month grid, whose weeks start on Sunday.
	 *
	 * @param startingDay Calendar.DAY_OF_WEEK of the first day of the month (Sunday is 1)
	 * @param totalDays number of days in the month
	 */
	public static int getNumberOfWeeksOfMonth(int startingDay, int totalDays) {
		int cells = startingDay - 1 + totalDays;
		// Rounds up to whole weeks: a month starting on Saturday (7) with 31 days fills 37 cells,
		// so 43 / 7 gives 6 rows.
		return (cells + 6) / 7;
	}

	/**
	 * The name shown for an event_type of the events web service; an unknown type is shown as it
	 * is.
	 */
	public static String getEventType(String type) {
		// type must not be null. The match ignores case, so "TENDER" also gives "Tender".
		if (type.equalsIgnoreCase("expression_of_interest")) {
			return "Expression of Interest";
		} else if (type.equalsIgnoreCase("request_for_information")) {
			return "Request for Information";
		} else if (type.equalsIgnoreCase("business_seminar")) {
			return "Business Seminar";
		} else if (type.equalsIgnoreCase("hq_holiday")) {
			return "HQ Holiday";
		} else if (type.equalsIgnoreCase("tender")) {
			return "Tender";
		}
		return type;
	}
}
