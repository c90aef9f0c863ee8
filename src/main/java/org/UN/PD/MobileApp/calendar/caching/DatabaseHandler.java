package org.UN.PD.MobileApp.calendar.caching;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * A Database Handler class to cache data offline.
 * 
 */

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * URL (Key) attribute column that uniquely identifies every request
	 */
	private static final String KEY_URL = "url";

	/**
	 * Data (Value) attribute column to cache
	 */
	private static final String KEY_DATA = "data";

	/**
	 * Date attribute column, being the request sending date.
	 */
	private static final String KEY_REQUEST_DATE = "request_date";

	/**
	 * Delay attribute column before the data becomes expired.
	 */
	private static final String KEY_EXPIRY_DELAY = "expiry_delay";

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "unpd_offline_cache_database";

	// Cache table name
	private static final String TABLE_UNPD = "table_employee";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The URL column is the primary key, so each URL holds at most one cached row; dates and
		// delays are stored as integers in seconds.
		db.execSQL("CREATE TABLE " + TABLE_UNPD + "(" + KEY_URL + " TEXT PRIMARY KEY," + KEY_DATA + " BLOB,"
				+ KEY_REQUEST_DATE + " INTEGER ," + KEY_EXPIRY_DELAY + " INTEGER" + ")");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNPD);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Updates the row of the given RequestObject, or inserts a new one
	 * 
	 * @param mRequestObject request to update or insert a new row
	 */
	public void addRequestObject(RequestObject mRequestObject) {
		// Looks the URL up first so an existing row is updated rather than hitting the primary-key
		// constraint on insert.
		SQLiteDatabase db = null;
		Cursor mCursor = null;

		try {

			db = getWritableDatabase();
			String[] projection = { KEY_URL, KEY_DATA, KEY_REQUEST_DATE, KEY_EXPIRY_DELAY };
			String mSelectionClause = KEY_URL + "=?";
			String[] mSelectionArgs = { String.valueOf(mRequestObject.getUrl()) };

			mCursor = db.query(TABLE_UNPD, projection,
					mSelectionClause,
					mSelectionArgs,
					null, null, null, null);

			/**
			 * getCount() - It will give you no of rows with the same values,
			 * so it can be zero or more
			 */
			if (mCursor != null && mCursor.getCount() > 0) {

				// row exist
				// do updation operation
				ContentValues values = new ContentValues();

				values.put(KEY_DATA, mRequestObject.getData());
				values.put(KEY_REQUEST_DATE, mRequestObject.getRequestDate());
				values.put(KEY_EXPIRY_DELAY, mRequestObject.getExpiryDelay());

				long rowUpdated = db.update(TABLE_UNPD, values,
						KEY_URL + "=?", new String[] { mRequestObject.getUrl() });
				Log.i("UNPD Logs", "Updated Rows => " + rowUpdated + " mRequestObject => " + mRequestObject);

			} else {

				ContentValues values = new ContentValues();

				values.put(KEY_URL, mRequestObject.getUrl());
				values.put(KEY_DATA, mRequestObject.getData());
				values.put(KEY_REQUEST_DATE, mRequestObject.getRequestDate());
				values.put(KEY_EXPIRY_DELAY, mRequestObject.getExpiryDelay());

				long rowID = db.insert(TABLE_UNPD, null, values);
				Log.i("UNPD Logs", "Inserted: Row ID => " + rowID + " mRequestObject => " + mRequestObject);
			}
		} catch (Exception ex) {
			// Errors are reported and logged but never rethrown, so a failed write leaves the
			// caller unaware and the cache unchanged.
			AnalyticTracker.googleAnalyticSharedManager()
			.reportError("Database Updation Exception. Reason: "+ex.getMessage());
			
			Log.e("UNPD Logs", "addRequestObject Exception " + ex.getMessage());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		// Closing runs after the try block so the database is closed whether or not the write
		// succeeded.
		if (db != null) {
			try {
				db.close();
			} catch (Exception ex) {
				Log.e("UNPD Logs", "addRequestObject Exception Closing Database" + ex.getMessage());
			}
		}
	}

	/**
	 * Getting data
	 * 
	 * URL - as primary key
	 */
	public HashMap<String, byte[]> getCachedData(String url) {
		SQLiteDatabase db = null;
		HashMap<String, byte[]> mHashMap = null;

		try {

			db = getReadableDatabase();
			mHashMap = new HashMap<String, byte[]>();

			String[] projection = { KEY_URL, KEY_DATA, KEY_REQUEST_DATE, KEY_EXPIRY_DELAY };
			String mSelectionClause = KEY_URL + "=?";
			String[] mSelectionArgs = { String.valueOf(url) };

			Cursor mCursor = db.query(TABLE_UNPD, projection,
					mSelectionClause,
					mSelectionArgs,
					null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			try {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();

					// Dates are read back as doubles to match RequestObject, whose fields are
					// doubles.
					RequestObject mRequestObject = new RequestObject(mCursor.getString(mCursor.getColumnIndex(KEY_URL)),
							mCursor.getBlob(mCursor.getColumnIndex(KEY_DATA)),
							mCursor.getDouble(mCursor.getColumnIndex(KEY_REQUEST_DATE)),
							mCursor.getDouble(mCursor.getColumnIndex(KEY_EXPIRY_DELAY)));
					Log.i("UNPD Logs", "Retrieved mRequestObject => " + mRequestObject.toString());
					mCursor.close();
					// Expired data is still returned along with the expired flag, so callers can
					// fall back to stale content.
					mHashMap.put(Constants.DATABASE_HANDLER_DATA, mRequestObject.getData());
					// check for data expiry
					if ((UtilMethods.getCurrentDateInSeconds() - mRequestObject.getRequestDate()) > mRequestObject
							.getExpiryDelay()) {
						/* data expired */
						Log.d("UNPD Logs", "Cache Expired");
						mHashMap.put(Constants.DATABASE_HANDLER_EXPIRY, Constants.DATABASE_HANDLER_EXPIRY_EXPIRED);
					} else {
						Log.i("UNPD Logs", "Cache still valid");
						/* data still valid */
						mHashMap.put(Constants.DATABASE_HANDLER_EXPIRY, Constants.DATABASE_HANDLER_EXPIRY_NOT_EXPIRED);
					}
					// This early return skips the db.close() below, leaving the database open on a
					// cache hit.
					return mHashMap;
				}
			} catch (Exception ex) {
				try{
					AnalyticTracker.googleAnalyticSharedManager()
					.reportError("Database Retrieval Exception. Reason: "+ex.getMessage());
					
					Log.e("UNPD Logs", "Retrieval Exception " + ex.getMessage());
				}catch(Exception exx){
					Log.e("UNPD Logs", "getCachedData Exception " + exx.getMessage());
				}
			} finally {
				mCursor.close();
			}
		} catch (Exception ex) {
			Log.e("UNPD Logs", "getCachedData Exception " + ex.getMessage());
		}
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				Log.e("UNPD Logs", "getCachedData Exception Closing Database" + e.getMessage());
			}
		}
		// Reached on a cache miss or after an exception.
		return null;
	}

}
