/*
 * Sends Google Analytics hits (screen views, non-fatal errors and UI or app events) through one
 * static Tracker held by this Application subclass. A caller gets the lazily created shared
 * instance, calls initializeTracker once with a context to build the Tracker from the tracker XML
 * resource, then calls the logging methods. Every method catches any exception and writes it to
 * the verbose log, so a call made before the Tracker exists fails without crashing.
 */
package org.UN.PD.MobileApp.googleanalytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.UN.PD.MobileApp.R;

public class AnalyticTracker extends Application{
	
	private static Context context_app;
	private static AnalyticTracker service;

	public static synchronized AnalyticTracker googleAnalyticSharedManager(){
		if(service == null)
			service = new AnalyticTracker();

		return service;
	}
	
	/**
	 * Static, so every instance of this class uses the same Tracker; it stays null until
	 * initializeTracker succeeds.
	 */
	static Tracker tracker;

	public void initializeTracker(Context applictioncontext) {
		try {
			// If building the Tracker throws, tracker keeps its previous value, which is null on a
			// first call.
			tracker = GoogleAnalytics.getInstance(applictioncontext).newTracker(R.xml.application_tracker);
		} catch (Exception e) {
			Log.v("AnalyticTracker", "AnalyticTracker initializeTracker"+ e.getMessage());
		}
	}

	public void logVisit(String screenName) {
		try {
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e) {
			Log.v("AnalyticTracker", "AnalyticTracker logVisit"+ e.getMessage());
		}
	}

	public void reportError(String message) {
		try {
			tracker.send(new HitBuilders.ExceptionBuilder().setDescription("Error Message: " + message).setFatal(false).build());
		} catch (Exception e) {
			Log.v("AnalyticTracker", "AnalyticTracker reportError"+ e.getMessage());
		}
	}

	public void logButtonPress(String buttonIdentifier, long count) {
		try {
			tracker.send(new HitBuilders.EventBuilder().setCategory("UI Actions").setAction("Button Press").setLabel(buttonIdentifier).setValue(count).build());
		} catch (Exception e) {
			Log.v("AnalyticTracker", "AnalyticTracker logButtonPress"+ e.getMessage());
		}
	}

	/**
	 * The category argument becomes the event action and the action argument becomes the label,
	 * under the fixed category "App Events" with value 1.
	 */
	public void logEvent(String category, String action) {
		try {
			tracker.send(new HitBuilders.EventBuilder().setCategory("App Events").setAction(category).setLabel(action).setValue(1).build());
		} catch (Exception e) {
			Log.v("AnalyticTracker", "AnalyticTracker logEvent"+ e.getMessage());
		}
	}

	public void logAction(String type, String name, int action) {
		try {
			// The int action is sent as the event value, not as its action.
			tracker.send(new HitBuilders.EventBuilder().setCategory("App Events").setAction(type).setLabel(name).setValue(action).build());
		} catch (Exception e) {
			Log.v("AnalyticTracker", "AnalyticTracker logAction"+ e.getMessage());
		}
	}

	public void startSession(){

	}

	public void stopSession(){

	}
}
