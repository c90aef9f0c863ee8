package org.UN.PD.MobileApp.parser;

import android.content.Context;
import android.util.Log;

import com.daldelor.extendedcalendarview.ConstantDate;
import com.daldelor.extendedcalendarview.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.UN.PD.MobileApp.sqlite.EventDataSource;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helper that turns a JSON array of events into Event objects and writes them to the local
 * event store for the year the events were asked for.
 */
public class DataParser {

	/**
	 * Must be set before parseEvent is called; it is passed straight to EventDataSource.
	 */
	public static Context context;

	public static String _LOG = "DataParser";

	public static void parseEvent (String data, int year) {

		Hashtable<String, String> colorTable = new Hashtable<String, String>();

		Date dateStart  = null, dateEnd = null;
		Event e;
		ArrayList<Event> eventList = new ArrayList<Event>();

		try {
			JSONArray arr = new JSONArray(data);
			for (int i=0; i<arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// A missing start_date or end_date key leaves the text empty, so that entry is
				// skipped rather than aborting the whole array; so is one without an id, title,
				// type or color.
				String dateStartText = "";
				try {
					dateStartText = obj.getString("start_date");
				}
				catch(Exception e1) {}

				String dateEndText = "";
				try {
					dateEndText = obj.getString("end_date");
				}
				catch(Exception e1) {}


				// Only events with both a start and an end date are stored
				if(dateStartText != null 
						&& !dateStartText.trim().equals("") 
						&& !dateStartText.trim().equals("null") 
						&& dateEndText != null 
						&& !dateEndText.trim().equals("") 
						&& !dateEndText.trim().equals("null")
						&& obj.has("nid") && obj.has("title") && obj.has("event_type") && obj.has("color")){
					dateStart  = UtilMethods.parseDateToDate(dateStartText);
					dateEnd  = UtilMethods.parseDateToDate(dateEndText);

					// Each color maps to the last event_type seen with it; a repeated color
					// overwrites the earlier type.
					colorTable.put(obj.getString("color"), obj.getString("event_type"));
					e =  new Event(obj.getString("nid"), obj.getString("title"), obj.getString("event_type"),
							obj.getString("color"), dateStartText, dateEndText, dateStart.getDate(), dateEnd.getDate());

					Log.v( _LOG, "DataParser parseEvent() parseEvent type : " + obj.getString("event_type") + " : color : " + obj.getString("color") );

					eventList.add(e);
				}
			}
			Log.v( _LOG, "DataParser parseEvent() eventList size in ArrayList : " + eventList.size() );
			// Reached only when the whole array parsed; a JSON text that is not an array of objects
			// discards every event and nothing is written.
			EventDataSource db =	new EventDataSource(context);
			// Writes the full list in one call, tagged with the year the response was asked for.
			db.writeEventYearOperation(eventList, colorTable, year);

			Log.v( _LOG, "DataParser parseEvent() JSON Parser Completed" );
		} catch (JSONException e1) {
			Log.v( _LOG, "DataParser parseEvent() JSON Parser Exception" );
			e1.printStackTrace();
		}
	}
}
