/*
 * Reads and writes calendar events in the event table through a DatabaseHandler. Each public read
 * calls openConnection, runs one query on the shared database field, and turns the cursor into
 * Event or ColorObject lists through getEventList or getColorList. It then closes the database,
 * and openConnection reopens it on the next call because it checks isOpen. The yearly write
 * deletes that year's old rows, inserts the downloaded events one by one and then rewrites colors
 * by type. Query failures inside the try blocks are logged and reported to analytics rather than
 * thrown.
 */
package org.UN.PD.MobileApp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.daldelor.extendedcalendarview.ColorObject;
import com.daldelor.extendedcalendarview.Event;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.utils.SqliteUtility;
import org.UN.PD.MobileApp.utils.UtilsDate;

public class EventDataSource {
	//*******************************************************************************************************************
	//    ******** Instance Variable *********
	//*******************************************************************************************************************
	private SQLiteDatabase database;
	/**
	 * Owns the SQLite file; getEventCount takes its own readable connection from it instead of
	 * using database.
	 */
	private DatabaseHandler dbHandler;
	private String className;

	//*******************************************************************************************************************
	//    ******** Public Methods *********
	//*******************************************************************************************************************
	/**
	 * constructor This class handle all the database Operation.
	 * 
	 * @param mContext :Context of Activity
	 * 
	 */
	public EventDataSource(Context mContext) {
		dbHandler = new DatabaseHandler(mContext);
		className = EventDataSource.class.getSimpleName();
	}

	/**
	 * open data base connection.
	 * 
	 * @param none
	 * @exception : SQLException for error in opening database
	 * 
	 * @return none
	 */
	public void openConnection() throws SQLException {
		try {
			// Opens a writable connection when none exists or the last one was closed, and reuses
			// an open one. Errors are only logged, so database may stay null or closed and the
			// caller's next query then fails inside its own try.
			if (database == null) {
				// Creating or Opening database. Calling onCreate() if does not exist
				database = dbHandler.getWritableDatabase();
			} else if(!database.isOpen()) {
				database = dbHandler.getWritableDatabase();
			} 
		} catch (Exception e) {
			Log.v(SqliteConstantLog.LOG, className+" : open exception" + e.getMessage());
		}
	}

	/**
	 * close data base connection, errors are only logged
	 * 
	 * @param none
	 * @return none
	 */
	public void close() {
		try {
			database.close();
			dbHandler.close();
		} catch (Exception e) {
			Log.v(SqliteConstantLog.LOG, className+" : open exception" + e.getMessage());
		}
	}

	/**
	 * Builds the row values of an event, empty dates become the epoch
	 * 
	 * @param event
	 * @return values for the event table
	 */
	private ContentValues returnContentValuesEvent(Event event) {
		// An exactly empty start or end date becomes the fixed placeholder, so the NOT NULL date
		// columns and the strftime comparisons always get a timestamp string.
		String start_date = event.getStart_date().toString().equalsIgnoreCase("") ? "1970-01-01 00:00:00"
				: event.getStart_date().toString();
		String end_date = !event.getEnd_date().toString().equalsIgnoreCase("") ? event.getEnd_date().toString()
				: "1970-01-01 00:00:00";
		ContentValues values = new ContentValues();
		values.put("nid", event.getNid().toString());
		values.put("event_name", event.getName().toString());
		values.put("event_type", event.getType().toString());
		values.put("event_color", event.getColor().toString());
		values.put("start_date", start_date);
		values.put("end_Date", end_date);
		// starttime and endtime come from the event's startDate and endDate fields, not from the
		// date strings.
		values.put("starttime", Integer.valueOf(event.startDate));
		values.put("endtime", Integer.valueOf(event.endDate));
		return values;
	}

	/**
	 * Getting Event Count
	 * @param none
	 * @return count of Events
	 */
	public int getEventCount() {
		// Counts by loading every row.
		String countQuery = "select * from event";
		// Uses its own readable connection and closes it, leaving the database field untouched.
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Method is used for read Events by Year from database
	 * 
	 * @param year
	 *            : 
	 * @return no of events in list
	 */
	public int getEventReadByYearOperation(int year) {
		openConnection();
		// The "00" pattern pads to at least two digits, so a four-digit year such as 2024 prints
		// unchanged and the range is 2024-01-01 to 2024-12-31.
		DecimalFormat df = new DecimalFormat("00");
		
		String startDateRange = df.format(year)+"-01-01";
		String endDateRange = df.format(year)+"-12-31";
		
		// UNION merges three arms, so a row matching several appears once. They match events that
		// start on or before the first day and end on or after the last, events that start inside
		// the range, and events that end inside it. Together they cover every overlap with the
		// range. end_date matches the end_Date column because SQLite column names ignore case.
		String query = "SELECT nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime FROM event WHERE strftime('%Y-%m-%d', start_date) <= strftime('%Y-%m-%d','"+startDateRange+"') AND strftime('%Y-%m-%d', end_date) >= strftime('%Y-%m-%d','"+endDateRange+"')" + 
				" UNION " +
				"SELECT nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime FROM event WHERE strftime('%Y-%m-%d', start_date) >= strftime('%Y-%m-%d','"+startDateRange+"') AND strftime('%Y-%m-%d', start_date) <= strftime('%Y-%m-%d','"+endDateRange+"')" +
				" UNION " +
				"SELECT nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime FROM event WHERE strftime('%Y-%m-%d', end_date) >= strftime('%Y-%m-%d','"+startDateRange+"') AND strftime('%Y-%m-%d', end_date) <= strftime('%Y-%m-%d','"+endDateRange+"')";
		Log.v("CalendarActivity", "getEventReadByYearOperation query : " + query);
		int size = 0;
		try{
			Cursor cursor = database.rawQuery(query, null);
			// Only the row count is needed; the connection is closed right after.
			size = cursor.getCount();
			cursor.close();
			database.close();
		} catch(Exception e) {
			Log.v(SqliteConstantLog.LOG, className+"Exception Database getEventReadByMonthOperation() " + e.getMessage());
			AnalyticTracker.googleAnalyticSharedManager().reportError("Database error. Reason: "+e.getMessage());
		}
			
		Log.v("CalendarActivity", "getEventReadByYearOperation size : " + size);	
		return size;
	}

	/**
	 * populate event list from cursor returned by SQLite Query
	 * @param cursor
	 * @return list of events
	 */
	public ArrayList<Event> getEventList(Cursor cursor) {
		String pNid;
        String pTitle;
        String pEventType;
        String pColor;
        String pStart_date;
        String pEnd_date;
        int starttime;
        int endtime;
        // A new list per call, so results never share state with earlier calls; an empty cursor
        // yields an empty list.
        ArrayList<Event> eventList = new ArrayList<Event>();
        Event event = null;
        if (eventList.size() > 0 ) {
        	eventList.clear();
        }
        // looping through all rows and adding to list
 		if (cursor.moveToFirst()) {
 			do {
 				// Column indexes follow the SELECT order nid, event_name, event_type, event_color,
 				// start_date, end_date, starttime, endtime, so every query passed here must list
 				// its columns in that order.
 				pNid = cursor.getString(0);
                pTitle = cursor.getString(1);
                pEventType = cursor.getString(2);
                pColor = cursor.getString(3);
                pStart_date = cursor.getString(4);
                pEnd_date = cursor.getString(5);
                starttime = cursor.getInt(6);
                endtime = cursor.getInt(7);
 				event = new Event(pNid, pTitle, pEventType, pColor,pStart_date, pEnd_date, starttime, endtime);
 				eventList.add(event);
 			} while (cursor.moveToNext());
 		}
         return eventList;
	}
		
	/**
	 * Read the Events overlapping the given month from database
	 * 
	 * @param month: Selected month  year: Selected year
	 * 
	 * @return array of events
	 */
	public ArrayList<Event> getEventReadByMonthOperation(int month, int year) {
		openConnection();
		ArrayList<Event> eventList = new ArrayList<Event>();
		
		DecimalFormat df = new DecimalFormat("00");
		// With month 3 and year 2024 this builds 2024-03-01 as the start and 2024-03-dd as the
		// end, where dd is the padded day from UtilsDate.getLastDayOfMonth.
		String monthDate = df.format(month);
		String yearDate = df.format(year);
		String lastDayDate = df.format(UtilsDate.getLastDayOfMonth(year, month));
		
		String startDateRange = yearDate +"-"+monthDate+"-01";
		String endDateRange = yearDate +"-"+monthDate+"-"+lastDayDate;
		// Same three-arm overlap test as the yearly count, but over one month, and the rows are
		// turned into Events instead of counted.
		String query = "SELECT nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime FROM event WHERE strftime('%Y-%m-%d', start_date) <= strftime('%Y-%m-%d','"+startDateRange+"') AND strftime('%Y-%m-%d', end_date) >= strftime('%Y-%m-%d','"+endDateRange+"')" +
				" UNION " +
				"SELECT nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime FROM event WHERE strftime('%Y-%m-%d', start_date) >= strftime('%Y-%m-%d','"+startDateRange+"') AND strftime('%Y-%m-%d', start_date) <= strftime('%Y-%m-%d','"+endDateRange+"')" +
				" UNION " +
				"SELECT nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime FROM event WHERE strftime('%Y-%m-%d', end_date) >= strftime('%Y-%m-%d','"+startDateRange+"') AND strftime('%Y-%m-%d', end_date) <= strftime('%Y-%m-%d','"+endDateRange+"')";
		try{
			Cursor cursor = database.rawQuery(query, null);
			// If the query fails before this assignment, the empty list made above is returned.
			eventList = getEventList(cursor);
			cursor.close();
			database.close();
		} catch(Exception e) {
			Log.v(SqliteConstantLog.LOG, className+"Exception Database getEventReadByMonthOperation() " + e.getMessage());
			AnalyticTracker.googleAnalyticSharedManager().reportError("Database error. Reason: "+e.getMessage());
		}
		return eventList;
	}
	
	/**
	 * Method is used for read Events by Day from database
	 * 
	 * @param day: Selected date   month: Selected month  year: Selected year
	 * @return array of events 
	 */
	public ArrayList<Event> getEventReadByDayOperation(int day, int month, int year) {
		openConnection();
		ArrayList<Event> eventList = new ArrayList<Event>();;
		
		DecimalFormat df = new DecimalFormat("00");
		String dayDate = df.format(day);
		String monthDate = df.format(month);
		String yearDate = df.format(year);
		
		// For day 5, month 3, year 2024 the date is 2024-03-05.
		String dateString = yearDate +"-"+monthDate+"-"+dayDate;
		
		// One test covers a single day: an event matches when it starts on or before the day and
		// ends on or after it, so a multi-day event appears on each of its days.
		String query = "SELECT nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime FROM event WHERE strftime('%Y-%m-%d', start_date) <= strftime('%Y-%m-%d','"+dateString+"') AND strftime('%Y-%m-%d', end_date) >= strftime('%Y-%m-%d','"+dateString+"')";
		Log.v(SqliteConstantLog.LOG, className+" Query : "+query);
		
		try{
			Cursor cursor = database.rawQuery(query, null);
			eventList = getEventList(cursor);
			Log.v(SqliteConstantLog.LOG, className+" Cursor : "+cursor.getCount()+" ; eventList "+eventList.size());
			cursor.close();
			database.close();
		} catch(Exception e) {
			Log.v(SqliteConstantLog.LOG, className+"Exception Database getEventReadByDayOperation() " + e.getMessage());
			AnalyticTracker.googleAnalyticSharedManager().reportError("Database error. Reason: "+e.getMessage());
		}
		return eventList;
	}	
	
	/**
	 * Method is used for reading distinct pairs of event_color and event_type
	 * @param flag : unused
	 * 
	 * @return color list
	 */
	public ArrayList<ColorObject>EventDisctinctColorOperation(int flag) {
		openConnection();
		Hashtable<String,String> eventColor = new Hashtable<String,String>();
		ArrayList<ColorObject> colorList = new ArrayList<ColorObject>();
		// DISTINCT works on the pair, so one color used by two types gives two rows.
		String query = "SELECT DISTINCT event_color, event_type FROM event";
		
		try {
			Cursor cursor = database.rawQuery(query, null); 
			colorList = getColorList(cursor);
			cursor.close();
			database.close(); // Closing database connection
		} catch (Exception e) {
			Log.v(SqliteConstantLog.LOG,className+"Exception Databse EventDisctinctColorOperation() "+e.getMessage());
			AnalyticTracker.googleAnalyticSharedManager().reportError("Database error. Reason: "+e.getMessage());
		}	
		return colorList;
	}
	
	/**
	 * query exeutor inside get distinct colors
	 * @param cursor
	 * @return color list
	 */
	public ArrayList<ColorObject> getColorList(Cursor cursor) {
		String pColor;
        String pEventType;
        // Keyed by color, so when one color has several types only the last type read is kept. The
        // logged size counts distinct colors, while colorList keeps every pair.
        Hashtable<String,String> eventColor = new Hashtable<String,String>();
        ArrayList<ColorObject> colorList = new ArrayList<ColorObject>();
        
	   if (eventColor.size() > 0 ) {
       	eventColor.clear();
	   }
        
	   if(colorList.size() > 0){
	    	colorList.clear();
	    }
			
		if (cursor.moveToFirst()) {
			do {
				pColor = cursor.getString(0);
				pEventType = cursor.getString(1);
				
				ColorObject colorObject = new ColorObject(pColor, pEventType);
                colorList.add(colorObject);
				eventColor.put(pColor,pEventType);		
			} while (cursor.moveToNext());
		}
		Log.v(SqliteConstantLog.LOG,className+" eventColor : "+eventColor.size());
	    return colorList;
	}
	
	//*******************************************************************************************************************
	//       **************** WRITE QUERIES ****************
	//*******************************************************************************************************************
	/**
	 * Replaces the stored events of the given year and updates the event colors
	 * 
	 * @param listEvent : events to insert
	 * @param hashmap : event_color to event_type
	 * @param yearInt : year whose old events are deleted
	 */
	public void writeEventYearOperation(ArrayList<Event> listEvent, Hashtable<String, String> hashmap,int yearInt) {
		
		// Both query lists are built before the connection opens.
		ArrayList<String> queryList = getColorUpdateQueryList(hashmap);
		ArrayList<String> deletequeryList = oldDataDeleteYearQuery(yearInt);
		try {
			openConnection();
			// Inserts run only when the deletes report success, so a failed delete keeps the old
			// rows and skips the new ones.
			boolean statusdelete = SqliteUtility.executeArrayListQuery(deletequeryList, database, dbHandler);
			
			Log.v(SqliteConstantLog.LOG, className+" writeEventWriteYearOperation() statusdelete : "+statusdelete);
			if(statusdelete) { 	
				addEventInDatabse(listEvent);
			}			
			
			// Color updates run after the inserts, so the new rows also take the colors from
			// hashmap; they run even when the deletes failed.
			boolean statusUpdateColor = SqliteUtility.executeArrayListQuery(queryList, database, dbHandler);
			
			Log.v(SqliteConstantLog.LOG, className+" writeEventWriteYearOperation() statusUpdateColor : "+statusUpdateColor);
		}catch (Exception e) {
			Log.v(SqliteConstantLog.LOG, className+" writeEventWriteYearOperation() database close exception"+e.getMessage());
			AnalyticTracker.googleAnalyticSharedManager().reportError("Database error. Reason: "+e.getMessage());
		}
	}
	
	
	
	/**
	 * Method is used for write Events in Database
	 * 
	 * @param list : events to insert
	 */
	public void addEventInDatabse(ArrayList<Event> list) {
		// Each event is inserted with its own statement and the connection is closed after it;
		// openConnection at the top of the next pass reopens it.
		for (int i = 0; i < list.size(); i++) {
			Event event = list.get(i);
			// A failing event, such as one whose nid is already stored, is reported and skipped,
			// and the loop continues with the next one.
			try {			
				openConnection();	
				// Placeholder stored for an empty start or end date.
				String datetoday = "1970-01-01 00:00:00";
				SQLiteStatement insert = database
						.compileStatement("INSERT INTO event (nid, event_name, event_type, event_color, start_date, end_date, starttime, endtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
				
				
				String start_date =  datetoday;
				if(!event.getStart_date().toString().equalsIgnoreCase("")){
					start_date =  event.getStart_date().toString();				
				}
				
				String end_date = datetoday;
				
				if(!event.getEnd_date().toString().equalsIgnoreCase("")) {
					end_date =  event.getEnd_date().toString();				
				}
				
				insert.bindString(1, event.getNid().toString());
				insert.bindString(2, event.getName().toString());
				insert.bindString(3, event.getType().toString());
				insert.bindString(4, event.getColor().toString());
				insert.bindString(5, start_date);
				insert.bindString(6, end_date);
				insert.bindLong(7, event.startDate);
				insert.bindLong(8, event.endDate);

				insert.execute();
				database.close();
			} catch (Exception e) {
				AnalyticTracker.googleAnalyticSharedManager().reportError("Database error. Reason: "+e.getMessage());
			}
		}
		Log.v(SqliteConstantLog.LOG, className+" : addEvent completed");
	}
	
	/**
	 * Delete queries for the old events of the given year
	 * 
	 * @param yearInt
	 * @return list of queries
	 */
	//*******************************************************************************************************************
	//       **************** QUERY LIST ****************
	//*******************************************************************************************************************
	
	private ArrayList<String> oldDataDeleteYearQuery(int yearInt) {
		ArrayList<String> queryList = new ArrayList<String>();
		// For yearInt 2024 each query removes rows whose year part is '2024'. business_seminar
		// rows go when either date falls in the year and the other listed types only by end date.
		// Any type not listed is never deleted here.
		queryList.add("DELETE from event WHERE event_type ='business_seminar' AND strftime('%Y', start_date) = '"+yearInt+"'");
		queryList.add("DELETE from event WHERE event_type ='business_seminar' AND strftime('%Y', end_date) = '"+yearInt+"'");
		queryList.add("DELETE from event WHERE event_type ='tender' AND strftime('%Y', end_date) = '"+yearInt+"'");
		queryList.add("DELETE from event WHERE event_type ='expression_of_interest' AND strftime('%Y', end_date) = '"+yearInt+"'");
		queryList.add("DELETE from event WHERE event_type ='request_for_information' AND strftime('%Y', end_date) = '"+yearInt+"'");
		queryList.add("DELETE from event WHERE event_type ='hq_holiday' AND strftime('%Y', end_date) = '"+yearInt+"'");
		return queryList;
	}
	
	private ArrayList<String> getColorUpdateQueryList(Hashtable<String, String> hashmap) {
		ArrayList<String> queryList = new ArrayList<String>();
		// Each key is a color and its value a type, and every row of that type gets the color.
		// Example: key red with value tender gives UPDATE event SET event_color ='red' WHERE
		// event_type ='tender', and a value such as o'clock becomes 'o''clock'.
		for(String key : hashmap.keySet() ) {
			// quotes are doubled so the values stay SQL string literals
			queryList.add("UPDATE event SET event_color ='"+key.replace("'", "''")+"'  WHERE event_type ='"+hashmap.get(key).replace("'", "''")+"'");
			
		}
		return queryList;
	}
	
	/***
	 * print each query of the list in log
	 * 
	 * @param list
	 */
	private void printLog(ArrayList<String> list) {
		for (int i = 0; i < list.size();i++){
			String str = list.get(i);
			Log.v(SqliteConstantLog.LOG, str);
			}
		}	
}
