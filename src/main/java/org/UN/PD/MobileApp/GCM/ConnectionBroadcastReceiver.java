/*
 * On each broadcast, checks for a network and then either starts RegisterApplication, when the
 * stored flag says registration is not complete, or uploads the user's notification preferences
 * when a flag marks settings changed offline. sendData builds a JSON payload from the
 * "pref_settings" shared preferences, and postData queues it as an HTTP POST. The response
 * callbacks clear or set the offline-change flag through SettingsMainActivity, so a failed upload
 * is tried again on a later call. RegisterApplication calls
 * checkAndSendNotificationOnServerIfAvailable back after a successful registration, which then
 * takes the upload branch.
 */
package org.UN.PD.MobileApp.GCM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.settings.SettingsMainActivity;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {
	private static final String _CLASSNAME = "ConnectionBroadcastReceiver";
	Context context;
	/**
	 * Set to the latest receiving instance in onReceive and used by unRegisterForBoradcast.
	 */
	static BroadcastReceiver broadCastReciever;
	/**
	 * Assigned on every checkAndSendNotificationOnServerIfAvailable call; sendData reads it, so it
	 * depends on that call having run first.
	 */
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mEditor;

	@Override
	public void onReceive(Context context, Intent intent) {
		broadCastReciever = this;
		this.context = context;
		checkAndSendNotificationOnServerIfAvailable(context);
	}

	/**
	 * Static so RegisterApplication can call it after registering; with no network it only logs
	 * and leaves the offline-change flag as it is for a later broadcast.
	 */
	public static void checkAndSendNotificationOnServerIfAvailable(Context context) {
		mSharedPreferences = context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE);

		if (UtilMethods.isNetworkAvailable(context)) {

			// Registration comes first; preferences are sent only once registration is marked
			// complete, which RegisterApplication does while also setting the offline-change flag.
			if (!mSharedPreferences.getBoolean("gcm_is_registration_complete", false)) {
				Log.v("UNPD Logs", "GCM Notification Steps : setting change available Registration ID empty");
				new RegisterApplication().execute(context);
			} else {
				boolean is_change_made_offline = mSharedPreferences.getBoolean("pref_settings_ischangemade", false);
				if (is_change_made_offline) {
					Log.v("UNPD Logs", "GCM Notification Steps : setting change available");
					sendData(context);
				} else {
					Log.v("UNPD Logs", "GCM Notification Steps : No any setting change available");
				}
			}
		} else {
			Log.v("UNPD Logs", "GCM Notification Steps : setting change No Network Available");
		}
	}

	/**
	 * Payload shape: {"uuid": id, "preferences": {"RFI": "1" or "0", "EOI": [ids], "Bulletins":
	 * "1" or "0"}}.
	 */
	private static void sendData(Context context) {

		JSONObject mJsonObject = null;
		try {
			mJsonObject = new JSONObject();
			JSONObject mJsonObjectPreferences = new JSONObject();

			boolean is_rfi_selected = mSharedPreferences.getBoolean("pref_settings_roi", false);
			if (is_rfi_selected) {
				mJsonObjectPreferences.put("RFI", "1");
			} else {
				mJsonObjectPreferences.put("RFI", "0");
			}

			JSONArray mJsonArray = new JSONArray();
			String serverData = mSharedPreferences.getString("pref_settings_notifications_server", null);

			// A stored list such as "a,b" becomes ["a","b"]; split drops trailing empty pieces, so
			// "a,b," also gives two items, and a null or empty value leaves EOI as an empty array.
			if (serverData != null && !serverData.equalsIgnoreCase("")) {
				String[] requestIds = serverData.split(",");
				for (String requestId : requestIds) {
					mJsonArray.put(requestId);
				}
			}

			mJsonObjectPreferences.put("EOI", mJsonArray);
			// Bulletins counts as selected when the key is missing, while RFI counts as not
			// selected.
			boolean is_bulletins_selected = mSharedPreferences.getBoolean("pref_settings_bulletins", true);
			if (is_bulletins_selected) {
				mJsonObjectPreferences.put("Bulletins", "1");
			} else {
				mJsonObjectPreferences.put("Bulletins", "0");
			}

			// Called before getDeviceUUID so the payload has a device id to read.
			UtilMethods.initializeDeviceUUID(context);
			mJsonObject.put("uuid", UtilMethods.getDeviceUUID());
			mJsonObject.put("preferences", mJsonObjectPreferences);

		} catch (JSONException e) {
			Log.e("UNPD Logs", _CLASSNAME + " Error creating JSONObject " + e.getMessage());
			e.printStackTrace();
		}

		Log.d("UNPD Logs", _CLASSNAME + " mJsonObject=> " + mJsonObject);

		// The JSON object exists from the start of the try, so if a put fails the fields added so
		// far are still posted.
		try {
			postData(mJsonObject.toString(), context);
		} catch (UnsupportedEncodingException unsupport) {
			Log.e("UNPD Logs", _CLASSNAME + " UnsupportedEncodingException " + unsupport.getMessage());
		}
	}

	/**
	 * Queues the request on the shared operation queue instead of running it here; the listener
	 * runs when the request completes.
	 */
	private static void postData(String postMessage, final Context context) throws UnsupportedEncodingException {
		Log.v("UNPD Logs", "GCM Notification Steps : setting change available HTTP Call Start");
		HTTPOperation operation = new HTTPOperation("https://procurement.example/Depts/ptd/unpd-ws/getAPNSUserPreferences", HTTPOperation.HTTP_POST, false, 0);
		operation.setPostMessage(postMessage);
		operation.addHeader("Accept", "application/json");
		operation.addHeader("Content-type", "application/json");
		operation.setListener(new HTTPOperationListener() {
			@Override
			public void downloadFinished(byte[] responseData, HTTPOperation operation) {
				// Decodes the body with the platform default charset.
				String response = new String(responseData);
				Log.v("UNPD Logs", "GCM Notification Steps : setting change available HTTP Call Download Finished ");
				// Only the exact body "[true]" counts as success and clears the offline-change
				// flag; any other body keeps it set so the next check retries the upload.
				if (!TextUtils.isEmpty(response) && response.equals("[true]")) {
					Log.v("UNPD Logs", "GCM Notification Steps : setting change available HTTP Call Download Finished Success");
					SettingsMainActivity.saveIsChangeMadeOffline(false, context);
				} else {
					Log.v("UNPD Logs", "GCM Notification Steps : setting change available HTTP Call Download Finished Failed :" + response);
					SettingsMainActivity.saveIsChangeMadeOffline(true, context);
				}
			}

			@Override
			public void downloadFailed(HTTPOperation failedOperation) {
				Log.v("UNPD Logs", "GCM Notification Steps : setting change available HTTP Call Download Failed :" + failedOperation.getResponseCode());
				// A failed request also keeps the flag set, so the same upload is attempted again
				// on the next check.
				SettingsMainActivity.saveIsChangeMadeOffline(true, context);
			}
		});
		OperationQueue.sharedQueue().addOperationToMultiExecutor(operation);
	}

	/**
	 * Needs onReceive to have run first, since both the stored receiver and this instance's
	 * context are set there.
	 */
	public void unRegisterForBoradcast() {
		context.unregisterReceiver(broadCastReciever);
	}
}
