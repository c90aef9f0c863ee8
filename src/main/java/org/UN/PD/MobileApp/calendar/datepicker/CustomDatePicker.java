/*
 * Builds a DatePickerDialog that opens at the year and month held in ConstantDate, with the day
 * fixed at 1, and hides the day spinner so only the month and year can be picked.
 */
package org.UN.PD.MobileApp.calendar.datepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.daldelor.extendedcalendarview.ConstantDate;

import java.util.Calendar;

/**
 * CustomDatePicker
 * Builds a DatePickerDialog with the day field hidden.
 *
 */
public class CustomDatePicker {

	public static DatePickerDialog createDialogWithoutDateField(Context context, DatePickerDialog.OnDateSetListener onDateSetListener) {
	    Calendar c = Calendar.getInstance();

	    DatePickerDialog dpd =  new DatePickerDialog(context,onDateSetListener, ConstantDate.yearDatePicker, ConstantDate.monthDatePicker, 1);

	    try{
	    // getIdentifier returns 0 if the framework has no view of that name, and the spinner may
	    // be absent. Either way, or on an exception, the dialog is returned unchanged.
	    int day = context.getResources().getIdentifier("android:id/day", null, null);
	    if(day != 0){
	    	
	        View dayPicker = dpd.getDatePicker().findViewById(day);
	        if (dayPicker != null) {
	           dayPicker.setVisibility(View.GONE);
	        }
	    }
	    }catch(Exception ex){ 
	    	Log.d("UNPD Logs", " DatePicker Exception "  + ex.getMessage());
	    	}
	    return dpd;
	}
}
