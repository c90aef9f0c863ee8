package org.UN.PD.MobileApp.utils;

import android.content.Context;

public class Utils {

	/**
	 * True for null, empty or the text "null" (what JSON gives for a missing value).
	 */
	public static boolean checkStringNull(String value) {
		return value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase("null");
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 1 gives "1st", 2 "2nd", 3 "3rd", 11 to 13 "th", 22 "22nd".
	 */
	public static String ordinal(int number) {
		String[] suffixes = { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
		// Tested on the last two digits, so 111, 112 and 113 get "th" too, while 121 gives
		// "121st".
		if (number % 100 >= 11 && number % 100 <= 13) {
			return number + "th";
		}
		return number + suffixes[number % 10];
	}
}
