/*
 * Registers the device for push messages in the background and, when no registration id is stored
 * in "pref_settings" or the stored one differs from the new id, posts the new id with the device
 * UUID and type "android" to the backend's token store. The request runs on the shared operation
 * queue; its success callback saves the id, marks registration complete, flags preferences as
 * changed, and calls ConnectionBroadcastReceiver back so the preferences are uploaded next. When
 * the id matches the stored one nothing is sent and the stored flags stay as they are. It is
 * started from ConnectionBroadcastReceiver with a Context as its only parameter.
 */
package org.UN.PD.MobileApp.GCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterApplication extends AsyncTask<Context, Void, Void> {
	/**
	 * Read by the HTTP callback after doInBackground has returned, so it must still hold the id
	 * obtained from register.
	 */
	private String regID = null;
	private String currentRegID;
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private GoogleCloudMessaging mGoogleCloudMessaging;
	private SharedPreferences mSharedPreferences;
	/**
	 * Also used from the HTTP callback, which runs after doInBackground has returned.
	 */
	private SharedPreferences.Editor mEditor;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected Void doInBackground(final Context... params) {
		boolean sendRegistrationIdToBackend = false;
		// params[0] must be a Context; it serves for preferences, the messaging instance and the
		// follow-up call.
		mSharedPreferences = params[0].getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();

		Log.v("UNPD Logs", "GCM Notification Steps Start");
		try {
		if (mGoogleCloudMessaging == null)
			mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(params[0]);
		regID = getRegistrationId(params[0]);

		// register blocks on the network; an IOException skips the whole send step and is only
		// logged.
		regID = mGoogleCloudMessaging.register("YOUR_GCM_SENDER_ID");
		Log.i("UNPD Logs", "regID => " + regID);
		currentRegID = mSharedPreferences.getString("gcm_registration_id", null);

		// Missing or empty stored id, or a different one, means send; an equal id means skip. A
		// new id replaces the stored one only after the backend confirms it.
		if (TextUtils.isEmpty(currentRegID)) {
				currentRegID = regID;
				Log.v("UNPD Logs", "GCM Notification Steps : Registration ID Empty");
				sendRegistrationIdToBackend = true;
			} else if (currentRegID.equals(regID)) {
				Log.v("UNPD Logs", "GCM Notification Steps : Registration ID Match");
				sendRegistrationIdToBackend = false;
			} else {
				Log.v("UNPD Logs", "GCM Notification Steps : Registration ID Mismatch");
				sendRegistrationIdToBackend = true;
			}

			Log.i("UNPD Logs", "Registration ID's sendRegistrationIdToBackend : " + sendRegistrationIdToBackend);
			if (sendRegistrationIdToBackend) {
				// A JSONException is only logged, and the body is posted with whatever fields were
				// already set.
				JSONObject mJsonObject = new JSONObject();
				Log.v("UNPD Logs", "GCM Notification Steps : HTTP Call");
				try {
					mJsonObject.put("token", regID);
					mJsonObject.put("uuid", UtilMethods.getDeviceUUID());
					mJsonObject.put("type", "android");
				} catch (JSONException e) {
					Log.e("UNPD Logs", "JSONException " + e.getMessage());
				}

				HTTPOperation operation = new HTTPOperation("https://portal-backend.example/unpd/unpd-ws/storeToken", HTTPOperation.HTTP_POST, false, 0);
				operation.setPostMessage(mJsonObject.toString());
				Log.i("UNPD Logs", "Store Token Msg :" + mJsonObject.toString());
				operation.addHeader("Accept", "application/json");
				operation.addHeader("Content-type", "application/json");
				operation.setListener(new HTTPOperationListener() {
					@Override
					public void downloadFinished(byte[] responseData, HTTPOperation operation) {

						Log.v("UNPD Logs", "GCM Notification Steps : HTTP Call Success ");
						String response = new String(responseData);
						Log.e("UNPD Logs", "downloadFinished Response: " + response + " , length: " + response.length());

						// An empty response stores nothing, so registration stays incomplete.
						if (TextUtils.isEmpty(response)) {
							Log.e("UNPD Logs", "Response: " + response + " , length: " + response.length());
						} else {
							try {
								JSONObject mJsonObject = new JSONObject(response);
								// getInt and getString throw when a key is missing; the catch
								// below then logs and nothing is saved.
								int success = mJsonObject.getInt("success");
								String message = mJsonObject.getString("message");
								// The id is saved, and registration marked complete, only for
								// success codes 1 (inserted) and 2 (updated) with a valid message;
								// else the next connectivity change registers again.
								if (success == 1 && UtilMethods.isValidString(message)) {
									Log.v("UNPD Logs", "GCM Notification Steps : HTTP Call Success Token Inserted");
									mEditor.putString("gcm_registration_id", regID);
									mEditor.commit();
								} else if (success == 2 && UtilMethods.isValidString(message)) {
									Log.v("UNPD Logs", "GCM Notification Steps : HTTP Call Success Token Updated");
									mEditor.putString("gcm_registration_id", regID);
									mEditor.commit();
								} else {
									return;
								}

								mEditor.putBoolean("gcm_is_registration_complete",true);
								mEditor.commit();
								Log.v("UNPD Logs", "GCM Notification Steps : HTTP Call Complete");
								// Marking preferences as changed makes the follow-up call upload
								// them for the newly registered token.
								mEditor.putBoolean("pref_settings_ischangemade",true);
								mEditor.commit();

								// Because the completion flag is now true, this call takes the
								// send-preferences branch instead of registering again.
								ConnectionBroadcastReceiver.checkAndSendNotificationOnServerIfAvailable(params[0].getApplicationContext());
							} catch (Exception e) {
								Log.e("UNPD Logs", "Parsing Token Response : Exception " + e.getMessage());
							}
						}
					}

					@Override
					public void downloadFailed(HTTPOperation operation) {
						Log.v("UNPD Logs", "GCM Notification Steps : HTTP Call Fail");
						Log.e("UNPD Logs", "downloadFailed Store Token Failed. Response Code " + operation.getResponseCode());
					}

				});
				OperationQueue.sharedQueue().addOperationToMultiExecutor(operation);
			} else {
				Log.i("UNPD Logs", "sendRegistrationIdToBackend false not registering");
			}

		} catch (IOException e) {
			Log.e("UNPD Logs", "IOException " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	/**
	 * Returns the stored id, or "" when none is stored or the stored app version differs from the
	 * installed versionCode.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = mSharedPreferences.getString("gcm_registration_id", null);
		Log.i("UNPD Logs", "Registration ID " + registrationId);
		try {
			// A missing id makes getString return null; the resulting exception is caught and
			// handled like an empty id.
			if (registrationId.isEmpty()) {
				Log.v("UNPD Logs", "Registration not found.");
				return "";
			}
		} catch (Exception e) {
			Log.v("UNPD Logs", "Registration ID Empty exception : " + e.getMessage());
			return "";

		}

		// If the app version changed since registration, the stored ID is not reused.
		int registeredVersion = mSharedPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		if (registeredVersion != getAppVersion(context)) {
			Log.v("UNPD Logs", "GCM Notification Steps : App version changed.");
			return "";
		}
		Log.v("UNPD Logs", "GCM Notification Steps : App version Not changed.");
		return registrationId;
	}

	/**
	 * Reads this package's versionCode; a missing package becomes an unchecked exception.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
