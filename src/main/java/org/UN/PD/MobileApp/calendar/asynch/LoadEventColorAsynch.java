/*
 * Fetches the distinct event colours for one year from EventDataSource, either off the UI thread
 * through execute or on the calling thread through getEventColorList. Both paths read the shared
 * context and year fields, so setContext and setYear must be called before either one.
 */
package org.UN.PD.MobileApp.calendar.asynch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.daldelor.extendedcalendarview.ColorObject;

import java.util.ArrayList;

import org.UN.PD.MobileApp.sqlite.EventDataSource;

public class LoadEventColorAsynch extends AsyncTask<Void, Void, Void> {

	Context context;
	/**
	 * year stays 0 until setYear is called and is passed unchanged to the query.
	 */
	int year, month;
	
	public LoadEventColorAsynch() {
		
	}
	

	public void setContext(Context context) {
		this.context = context;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	protected Void doInBackground(Void... params) {

		loadEventColorList(year);
		return null;
	}


	/**
	 * Any exception from the query is logged and the empty list made beforehand is returned, so
	 * callers get no exception.
	 */
	private ArrayList<ColorObject> loadEventColorList(int Year) {

		EventDataSource datasource = new EventDataSource(context);
		ArrayList<ColorObject> loadedMonthEvList = new ArrayList<ColorObject>();
		try {
			loadedMonthEvList = datasource
					.EventDisctinctColorOperation(Year);
		} catch (Exception ex) {
			Log.v("LoadEventColorAsynch", "LoadEventColorAsynch loadEventColorList EventDisctinctColorOperation Exception "
					+ ex.getMessage());

		}

		return loadedMonthEvList;
	}

	/**
	 * it's a blocking method
	 * @return - ArrayList<ColorObject>
	 */
	public ArrayList<ColorObject> getEventColorList() {

		// Blocks the caller until the query ends and handles failure the same way as
		// loadEventColorList.
		EventDataSource datasource = new EventDataSource(context);
		ArrayList<ColorObject> loadedMonthEvList = new ArrayList<ColorObject>();
		try {
			loadedMonthEvList = datasource
					.EventDisctinctColorOperation(year);
		} catch (Exception ex) {
			Log.v("LoadEventColorAsynch", "LoadEventColorAsynch getEventColorList EventDisctinctColorOperation Exception "
					+ ex.getMessage());

		}

		return loadedMonthEvList;
	}

	@Override
	protected void onPostExecute(Void result) {
		/**
		 * this method is executed on the UI thread
		 * **/
	}
	
}
