/*
 * Holds the tag that the sqlite classes pass to Log.
 */
package org.UN.PD.MobileApp.sqlite;

public class SqliteConstantLog {
	
	public static String LOG = "Sqlite";
}
