package org.UN.PD.MobileApp.datamanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class DataManager {
	
	private static DataManager dm;

	/**
	 * Static and shared by every caller, with no locking; entries live for the whole process.
	 */
	public static HashMap<String, String> mMap = new HashMap<String, String>();
	public static ArrayList<String> expressionInterest = new ArrayList<String>();
	
	// list on currently opened activities
	public ArrayList<Activity> activityStack = null;
	
	// singleton implementation
	private DataManager() {
		activityStack = new ArrayList<Activity>();
	}
	
	// return single instance of this manager
	public static synchronized DataManager sharedManager(){
		// Lazy creation is guarded by the class lock, so concurrent first calls still get one
		// instance; later calls return the same object.
		if(dm == null)
			dm = new DataManager();
		
		return dm;
	}
}
