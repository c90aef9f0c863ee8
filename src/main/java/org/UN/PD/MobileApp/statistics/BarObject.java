/*
 * Holds one bar of a chart: a whole year taken from a date string and a float value parsed from
 * text, with setters that repeat the constructor's parsing.
 */
package org.UN.PD.MobileApp.statistics;

import java.util.Calendar;
import java.util.Date;

import org.UN.PD.MobileApp.utils.UtilMethods;

public class BarObject {
	private int year;
	private float value;
	
	/**
	 * Only the YEAR field of the parsed date is kept, read through a default-locale Calendar; text
	 * that Float.parseFloat rejects throws NumberFormatException out of the constructor.
	 */
	public BarObject(String year, String value) {
		Calendar cal=Calendar.getInstance();
		Date d=UtilMethods.parseDateToDate(year);
		cal.setTime(d);
		this.year = cal.get(Calendar.YEAR);
		this.value = Float.parseFloat(value);
	}
	
	public int getYear() {
		return year;
	}
	public void setYear(String year) {
		Calendar cal=Calendar.getInstance();
		Date d=UtilMethods.parseDateToDate(year);
		cal.setTime(d);
		this.year = cal.get(Calendar.YEAR);
	}
	public float getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = Float.parseFloat(value);
	}

	@Override
	public String toString() {
		return "BarObject: + Year " + year + " Value " + value;
	}
}
