/*
 * Creates and upgrades the SQLite file that stores calendar events in a single table.
 * SQLiteOpenHelper calls onCreate when the file is first opened and onUpgrade when
 * DATABASE_VERSION is higher than the stored version. onUpgrade drops the table and then reuses
 * onCreate to build it again.
 */
package org.UN.PD.MobileApp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper{
    
	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    public static  final String DATABASE_NAME = "UNPD_EVENT";
 
    // Events table name
    public static final String TABLE_EVENT = "event";
    
    private String className;
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        className = DatabaseHandler.class.getSimpleName();
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	Log.v(SqliteConstantLog.LOG, className+" onCreate");
    	String CREATE_CONTACTS_TABLE;
    	try {
	        // nid is the primary key, so inserting a second row with the same nid fails. Dates are
	        // kept as text that the readers pass to strftime, and a failure to create the table is
	        // only logged.
	        CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_EVENT + "("				
				+ "nid VARCHAR PRIMARY KEY  NOT NULL,"
				+ "event_name VARCHAR NOT NULL," 
				+ "event_type VARCHAR NOT NULL," 
				+ "event_color VARCHAR NOT NULL," 
				+ "start_date TEXT NOT NULL, " 
				+ "end_Date TEXT NOT NULL, "
				+ "starttime integer, "
				+ "endtime integer)";
	        db.execSQL(CREATE_CONTACTS_TABLE);
    	} catch(Exception e) {
    		Log.v(SqliteConstantLog.LOG, className+" Exception onCreate : "+e.getMessage());
    	}
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and created again, so after a version bump the events are
        // downloaded anew.
        try {
        	// Drop older table if existed
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        } catch(Exception e) {
        	Log.v(SqliteConstantLog.LOG, className+" Exception onUpgrade "+e.getMessage());
        }
        onCreate(db);
    }

	/**
	 * Empty override: nothing extra runs each time the database is opened.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		
	}
}
