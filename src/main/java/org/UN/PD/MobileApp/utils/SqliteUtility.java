package org.UN.PD.MobileApp.utils;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.UN.PD.MobileApp.sqlite.DatabaseHandler;
import org.UN.PD.MobileApp.sqlite.SqliteConstantLog;

public class SqliteUtility {

	/**
	 * Runs the statements in one transaction; true when all of them ran. A closed database is
	 * opened again through the handler.
	 */
	public static boolean executeArrayListQuery(ArrayList<String> queries, SQLiteDatabase database, DatabaseHandler dbHandler) {
		// The reopened database lives only in this call; the caller's reference stays as it was.
		if (database == null || !database.isOpen()) {
			database = dbHandler.getWritableDatabase();
		}
		// All or nothing: a throw skips setTransactionSuccessful, so endTransaction rolls back
		// every statement already run.
		database.beginTransaction();
		try {
			for (String query : queries) {
				database.execSQL(query);
			}
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.v(SqliteConstantLog.LOG, "SqliteUtility executeArrayListQuery exception " + e.getMessage());
			return false;
		} finally {
			database.endTransaction();
		}
	}
}
