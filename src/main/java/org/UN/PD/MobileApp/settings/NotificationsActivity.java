/*
 * Lists the notification categories fetched from a web service as rows of on/off switches and
 * keeps the chosen categories in the "pref_settings" shared preferences. loadData runs the request
 * on the shared operation queue; the listener parses the JSON off the main thread and posts a swap
 * of lstValues and mMap to the main looper, then displayData posts the adapter refresh. Because
 * both posts go to the same main-thread queue in order, the adapter sees the new rows. The checked
 * names are read in onResume and written in onPause, together with a comma list of the matching
 * server keys.
 */
package org.UN.PD.MobileApp.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.view.customviews.CustomSwitch;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends CommonListActivity {
	private static final String SPLIT_STRING = "#";

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	private ArrayList<String> lstValues;
	/**
	 * Maps each category's display text to its server key, the reverse of the JSON response.
	 */
	private HashMap<String, String> mMap = new HashMap<String, String>();

	private NotificationAdapter mNotificationAdapter;
	/**
	 * Display names of the switched-on rows; it is filled from preferences and changed by the
	 * switch listeners.
	 */
	private ArrayList<String> lstCheckedNotifications = new ArrayList<String>();

	private boolean isPullToRefreshCall;

	private HTTPOperation httpOperation;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lstValues = new ArrayList<String>();

		mSharedPreferences = getSharedPreferences("pref_settings",
				Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();

		setListTitle("Notifications");
		setSearhBoxVisible(false);

		// The dialog is shown only for the first load; a pull-to-refresh goes through onRefresh
		// and relies on the list's own refresh indicator.
		mProgressDialog.show();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPrefs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePrefs();
	}

	private void loadData() {
		String url = "https://procurement.example/Depts/ptd/unpd-ws/eoi/getEOISettingsCommodityGroups";
		// A pull-to-refresh passes false in the third argument, unlike the first load.
		httpOperation = new HTTPOperation(url, HTTPOperation.HTTP_GET, !isPullToRefreshCall,
				Constants.DATABASE_EXPIRY_SETTINGS);

		Log.i("UNPD Logs", "mURL : " + url);

		httpOperation.setListener(new HTTPOperationListener() {
			public void downloadFinished(byte[] data, HTTPOperation operation) {
				try {
					downloadFailed = false;
					JSONObject jsonObject = new JSONObject(new String(data));
					Iterator<String> iter = jsonObject.keys();
					String key;

					// The rows are read into new lists here, off the main thread, and swapped in on
					// the main thread, where the adapter and savePrefs read them.
					final ArrayList<String> values = new ArrayList<String>();
					final HashMap<String, String> map = new HashMap<String, String>();

					while (iter.hasNext()) {
						key = iter.next();
						// The value becomes the key, so two entries with the same text keep only
						// the last server key in the map, while values gets both rows.
						map.put(jsonObject.getString(key), key);
						values.add(jsonObject.getString(key));
						Log.d("UNPD Logs",
								"jsonObject.getString(key) "
										+ jsonObject.getString(key));

					}
					// Sorting only values leaves the map unaffected, because it is looked up by
					// name, not by position.
					Collections.sort(values);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							lstValues.clear();
							lstValues.addAll(values);
							mMap.clear();
							mMap.putAll(map);
						}
					});

				} catch (JSONException e) {
					downloadFailed = true;
					Log.e("UNPD Logs", getClass() + "JSONException "
							+ e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					downloadFailed = true;
					Log.e("UNPD Logs", getClass() + "Exception "
							+ e.getMessage());
					e.printStackTrace();
				}

				// After a parse exception the failure message is shown over the stale list.
				displayData();
			}

			public void downloadFailed(HTTPOperation operation) {
				// With no network the adapter is left as it is; only the dialog and refresh state
				// are cleared before the error dialog.
				if (operation.isNetworkNotAvailable()) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (isPullToRefreshCall) {
								refreshCompleted();
							}
							isPullToRefreshCall = false;
							httpOperation = null;

							UtilMethods
									.showNetworkErrorDialog(NotificationsActivity.this);
						}
					});
				} else {
					Log.e("UNPD Logs", getClass() + " downloadFailed "
							+ operation.getResponseCode());
					downloadFailed = true;
					displayData();
				}
			}
		});

		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
	}

	private void displayData() {
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				// A failed download still goes on to reset the refresh state and refresh the
				// adapter, so any earlier rows stay visible.
				if (downloadFailed) {
					mProgressDialog.dismiss();
					showDownloadFailed();
				}

				/*
				 * Stop the progress bar from displaying & the download mode as
				 * false
				 */
				if (isPullToRefreshCall) {
					refreshCompleted();

					/*
					 * Reset the isPullToRefreshCall variable
					 */
					isPullToRefreshCall = false;
				} else {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				httpOperation = null;

				// The adapter is created once and reused, because it reads lstValues directly.
				if (mNotificationAdapter == null) {
					mNotificationAdapter = new NotificationAdapter();
					mPullRefreshListView.setAdapter(mNotificationAdapter);
				}

				mNotificationAdapter.notifyDataSetChanged();
			}
		});
	}

	private class NotificationAdapter extends BaseAdapter {
		/**
		 * Set while getView sets a switch state in code, so a listener still attached to a
		 * recycled view does not treat that change as a user toggle.
		 */
		boolean dontRecordChanges = false;

		@Override
		public int getCount() {
			return lstValues.size();
		}

		/**
		 * Items are never looked up through the adapter; rows are read from lstValues by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder mViewHolder;

			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(NotificationsActivity.this)
						.inflate(R.layout.settings_notification_cell, null);

				mViewHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.txtSettingsNotificationCellTextView);
				if (UtilMethods.isTablet()) {
					mViewHolder.txtTitle.setPadding(10, 7, 0, 7);
				}
				mViewHolder.mSwitch = (CustomSwitch) convertView
						.findViewById(R.id.settings_toggleButtonNotificationCell);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// The guard must wrap setSwitchedOn because a recycled convertView still carries the
			// listener from its previous position until it is replaced below.
			dontRecordChanges = true;
			if (lstCheckedNotifications.contains(lstValues.get(position))) {
				mViewHolder.mSwitch.setSwitchedOn(true);
			} else {
				mViewHolder.mSwitch.setSwitchedOn(false);
			}
			dontRecordChanges = false;

			mViewHolder.txtTitle.setText(lstValues.get(position));
			mViewHolder.mSwitch.setVisibility(View.VISIBLE);

			mViewHolder.mSwitch
					.setOnToggleChangedListener(new CustomSwitch.OnToggleChangedListener() {
						public void setOnToggleChanged(CustomSwitch cs,
								boolean on) {
							// The listener captures position, so it always reads the row this view
							// was last bound to.
							if (dontRecordChanges)
								return;
							if (on) {
								// Switching on logs +1 to analytics and switching off logs -1,
								// under the row's display text.
								lstCheckedNotifications.add(lstValues
										.get(position));
								AnalyticTracker
										.googleAnalyticSharedManager()
										.logAction("Push Notifications",
												lstValues.get(position), 1);
							} else {
								lstCheckedNotifications.remove(lstValues
										.get(position));
								AnalyticTracker
										.googleAnalyticSharedManager()
										.logAction("Push Notifications",
												lstValues.get(position), -1);
							}
							// Marks that settings changed and stores that flag so the settings
							// screen can act on it.
							SettingsMainActivity.isChangesMade = true;
							SettingsMainActivity
									.saveIsChangeMadeOffline(true,getApplicationContext());
						}
					});

			// Even positions get platinum and odd ones isabelline, giving alternating stripes.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Constants.COLOR_PLATINUM);
			} else {
				convertView.setBackgroundColor(Constants.COLOR_ISABELLINE);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView txtTitle;
			private CustomSwitch mSwitch;
		}
	}

	@Override
	public void listItemClicked(GenericDataObject object, int position) {

	}

	@Override
	public void onPullFromBottom() {
		// Do nothing
	}

	@Override
	public void onRefresh() {
		isPullToRefreshCall = true;
		loadData();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Detaching the listener after cancel ensures no late callback updates the screen.
		if (httpOperation != null) {
			this.httpOperation.cancel();
			this.httpOperation.setListener(null);
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * This runs on every onResume and appends to the current list, so the set below removes
	 * repeats: a list [A] with stored "A#B#" becomes [A, A, B] and then {A, B}, in no fixed order.
	 */
	private void loadPrefs() {

		/*
		 * Get the stored string first, split it on # and add the parts to the
		 * checked list
		 */
		String lstSelectedNotifications = mSharedPreferences.getString(
				"pref_settings_notifications", null);
		if (lstSelectedNotifications != null) {
			// String.split drops trailing empty strings, so the trailing "#" written by savePrefs
			// adds no empty entry: "A#B#" splits to [A, B].
			String[] arrays = lstSelectedNotifications.split(SPLIT_STRING);

			lstCheckedNotifications.addAll(Arrays.asList(arrays));
		}

		// Remove duplicate selected items
		Set<String> mDuplicateHashSet = new HashSet<String>();
		mDuplicateHashSet.addAll(lstCheckedNotifications);
		lstCheckedNotifications.clear();
		lstCheckedNotifications.addAll(mDuplicateHashSet);
	}

	/**
	 * Runs from onPause; commit writes synchronously before the activity is paused.
	 */
	private void savePrefs() {
		/*
		 * Store all checked items joined with #
		 */
		StringBuffer mStringBuffer = new StringBuffer();
		// Each name is followed by "#", so [A, B] is stored as "A#B#".
		for (int i = 0; i < lstCheckedNotifications.size(); i++) {
			mStringBuffer.append(lstCheckedNotifications.get(i)).append(
					SPLIT_STRING);
		}
		mEditor.putString("pref_settings_notifications",
				mStringBuffer.toString());
		mEditor.commit();

		/*
		 * Store the server keys of the checked items, comma separated, for
		 * push notification subscription.
		 */
		// Until the download has filled the map the stored server keys are kept as they are.
		if (mMap.isEmpty()) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		String delim = "";
		// Names not found in mMap are skipped, and delim starts empty so no leading comma appears:
		// with map {A→12, B→7} and checked [B, A] the result is "7,12".
		for (String i : lstCheckedNotifications) {
			if (mMap.get(i) != null) {
				builder.append(delim);
				Log.i("UNPD Logs", "mURL : savePrefs " + mMap.get(i));
				builder.append(mMap.get(i));
				delim = ",";
			}
		}
		mEditor.putString("pref_settings_notifications_server",
				builder.toString());
		mEditor.commit();
	}
}
