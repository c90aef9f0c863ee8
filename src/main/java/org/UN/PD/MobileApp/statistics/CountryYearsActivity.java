/*
 * Shows a list of years fetched from a web service and opens CountryDetailsActivity for the year
 * the user taps. loadYears builds an HTTPOperation, queues it, and shows the progress dialog
 * unless a pull-to-refresh is running. The listener fills lstdata and hands off to displayData,
 * which posts to the main thread to close the dialog, report a failure, bind the list and end the
 * refresh. The isPullToRefreshCall flag is shared by all these steps: onRefresh sets it, and
 * displayData or the network-error path clears it. onCancel, onBackPressed and item taps cancel
 * the pending request by detaching its listener.
 */
package org.UN.PD.MobileApp.statistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;

public class CountryYearsActivity extends CommonListActivity {

	private HTTPOperation httpOperation;
	/**
	 * True from onRefresh until the result is handled; it decides whether the progress dialog or
	 * the list's refresh indicator shows the load.
	 */
	private boolean isPullToRefreshCall;
	/**
	 * Holds one DataObject per year string, with an empty second field, and is rebuilt on each
	 * successful response.
	 */
	public ArrayList<GenericDataObject> lstdata = new ArrayList<GenericDataObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListTitle("Procurement By Country/Territory");
		setSearhBoxVisible(false);
		// The flag is still false here, so the first load shows the progress dialog.
		loadYears();
	}

	private void loadYears() {
		// The progress dialog flag is the inverse of isPullToRefreshCall, so a pull-to-refresh
		// relies on the list's own indicator rather than the dialog. The expiry is 30 days expressed
		// in seconds (30 × 86400).
		httpOperation = new HTTPOperation(
				"https://procurement.example/ws/statistics/getCountryDataYears",
				HTTPOperation.HTTP_GET, !isPullToRefreshCall,
				Constants.DATABASE_EXPIRY_PROCUREMENT_COUNTRY);
		httpOperation
				.setListener(new HTTPOperationListener() {

					@Override
					public void downloadFinished(byte[] responseData,
							HTTPOperation operation) {

						try {
							// The body must be a JSON array; each element is read with getString,
							// so a body of two elements yields two rows.
							JSONArray jsonArray = new JSONArray(new String(
									responseData));
							// Cleared only after the body parses as an array, so a body that is
							// not an array leaves the previous rows in place.
							lstdata.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								lstdata.add(new DataObject(jsonArray.getString(i),""));
							}
							// Reset so that an earlier failure is not reported again after a good
							// load.
							downloadFailed = false;
						} catch (Exception e1) {
							downloadFailed = true;
							Log.e("App Logs", this.getClass() + "Error "
									+ e1.getMessage());
							e1.printStackTrace();
						}
						// Reached even when parsing throws: a bad body shows the old or empty list
						// and the failure.
						displayData();
					}

					@Override
					public void downloadFailed(HTTPOperation operation) {

						 // With no network, displayData is skipped; this branch does its own
						 // cleanup on the main thread, shows the network dialog and leaves the
						 // list as it was.
						 if (operation.isNetworkNotAvailable()) {
				                new Handler(Looper.getMainLooper()).post(new Runnable() {
				                    @Override
				                    public void run() {
				                        if (mProgressDialog != null) {
											mProgressDialog.dismiss();
										}
				                        if (isPullToRefreshCall) {
											refreshCompleted();
										}
				                        isPullToRefreshCall = false;
				                        // Cleared so that a later dialog cancel in onCancel finds
				                        // nothing to cancel.
				                        httpOperation = null;
				                        UtilMethods.showNetworkErrorDialog(CountryYearsActivity.this);
				                    }
				                });
				            } else {
				                // Other failures go through displayData with the failure flag set,
				                // so the message shows over whatever lstdata already holds.
				                Log.e("App Logs", this.getClass() + " downloadFailed " + operation.getResponseCode());
				                downloadFailed = true;
				                displayData();
				            }
					}
				});

		// The callbacks post to the main looper before they touch any views.
		OperationQueue.sharedQueue().addOperationToMultiExecutor(
				httpOperation);
		// The isShowing check keeps the dialog from being shown twice when a new load starts while
		// it is already up.
		if (!isPullToRefreshCall && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

	}

	public void displayData() {
		new Handler(getMainLooper()).post(new Runnable() {

			@Override
			public void run() {

				// After a failure the list is still bound below, so stale or empty rows stay
				// visible under the message.
				if (downloadFailed) {
					mProgressDialog.dismiss();
					showDownloadFailed();
				}

				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				mPullRefreshListView.setDataObjects(lstdata,
						CountryYearsActivity.this);
				mPullRefreshListView.invalidate();

				// The refresh indicator is ended and the flag reset only after the new data is
				// bound.
				if (isPullToRefreshCall) {
					refreshCompleted();
					isPullToRefreshCall = false;
				}

			}
		});

	}

	@Override
	public void onPullFromBottom() {

	}

	@Override
	public void onRefresh() {
		// The flag must be set before loadYears so that no progress dialog appears.
		isPullToRefreshCall = true;
		loadYears();
	}

	@Override
	public void listItemClicked(GenericDataObject item, int position) {
		AnalyticTracker.googleAnalyticSharedManager().logEvent(
				"Procurement By Country"
						+ " ("+ item.getTitle(),
				"Visited");
		// Only an in-flight pull-to-refresh is cancelled, and no toast is shown.
		cancelOperations(false); 
		Intent i = new Intent(this, CountryDetailsActivity.class);
		// These static fields of CountryDetailsActivity are reset so the new screen does not start
		// from a previous visit's values.
		CountryDetailsActivity.lastItemSeleced = 0;
		CountryDetailsActivity.currentSelection = 0;
		// The tapped title goes to the next screen under the key "year".
		i.putExtra("year", item.getTitle());
		startActivity(i);

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelOperations(true);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		Log.d("App Logs", "Cancelled Request");
		if (httpOperation != null) {
			httpOperation.cancel();
			httpOperation.setListener(null);
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.http_request_cancelled),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void cancelOperations(boolean showMSg) {
        // Acts only during a pull-to-refresh; a normal load is cancelled through the dialog and
        // onCancel.
        if (isPullToRefreshCall && httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            refreshCompleted();
            if (showMSg) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();
			}
        }
    }
}
