/*
 * Shows the details of one peacekeeping contract as a plain list of label and value rows, with no
 * search box. loadData requests the "url" extra unchanged, with no paging. The listener takes the
 * first object of the returned JSON array and builds eleven rows from it. displayData then shows
 * them on the main thread. A refresh repeats the same request, while item clicks and bottom pulls
 * do nothing.
 */
package org.UN.PD.MobileApp.awards;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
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
import org.json.JSONObject;

public class PeacekeepingContractsDetails extends CommonListActivity {

	private HTTPOperation httpOperation;
	private boolean isPullToRefreshCall;
	private String mURL;
	/**
	 * Rebuilt on each successful response. Rows from an earlier response stay only if a later
	 * parse fails.
	 */
	private ArrayList<GenericDataObject>	lstDataObjects			= new ArrayList<GenericDataObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mURL = getIntent().getExtras().getString("url");
		String title = getIntent().getExtras().getString("screen_title");
		if (TextUtils.isEmpty(title)) {
			setListTitle("Peacekeeping Contracts");
		} else {
			setListTitle(title);
		}
		setSearhBoxVisible(false);
		mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitlePlain);
		mProgressDialog.show();
		loadData();
		
		// The analytics label uses the "screen_title" extra as received, not the fallback text
		// given to setListTitle.
		title = "Awards  Peacekeeping: " +title;
		AnalyticTracker.googleAnalyticSharedManager().logEvent(title, "Visited");
		
	}

	private void loadData() {
		// The URL is used as given. Unlike the list screens, there is no page counter to roll back
		// on failure.
		httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall,Constants.DATABASE_EXPIRY_AWARDS_PEACEKEEPING_CONTRACTS);
		Log.i("UNPD Logs", "mURL : " +mURL);
		httpOperation.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] result, HTTPOperation operation) {
				try {
					JSONArray ob = new JSONArray(new String(result));
					// Only the first array element is read. An empty array or a non-object element
					// throws, and the load counts as failed.
					JSONObject jsonObject = (JSONObject) ob.get(0);
					
					// Clearing before the adds means a parse that fails partway leaves only the
					// rows added up to that point.
					lstDataObjects.clear();
					lstDataObjects.add(new DataObject("Type", jsonObject.getString("type")));
					lstDataObjects.add(new DataObject("Vendor Name", jsonObject.getString("vendor_name")));
					lstDataObjects.add(new DataObject("Country", jsonObject.getString("country")));
					lstDataObjects.add(new DataObject("Commodity Code", jsonObject.getString("commodity_code")));
					lstDataObjects.add(new DataObject("Commodity Description", jsonObject.getString("commodity_description")));
					lstDataObjects.add(new DataObject("Commodity Group", jsonObject.getString("commodity_group")));
					lstDataObjects.add(new DataObject("Subject", jsonObject.getString("subject")));
					// Dates go through UtilMethods.parseDateToString, and the value goes through
					// convertToCurrency, before being shown.
					lstDataObjects.add(new DataObject("Start Date", UtilMethods.parseDateToString(jsonObject.getString("start_date"))));
					lstDataObjects.add(new DataObject("End Date", UtilMethods.parseDateToString(jsonObject.getString("end_date"))));
					lstDataObjects.add(new DataObject("Reference No.", jsonObject.getString("ref_no")));
					lstDataObjects.add(new DataObject("Value", UtilMethods.convertToCurrency(jsonObject.getString("value"))));
					downloadFailed = false;
				} catch (Exception e) {
					downloadFailed = true;
					Log.e("UNPD Logs", getClass()+"Error "+e.getMessage());
					AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
					e.printStackTrace();
				}
				displayData();
			}

			@Override
			public void downloadFailed(HTTPOperation aoOperation) {
		        // When there is no network, this branch handles the dialog and refresh state
		        // itself and skips displayData, so the rows on screen are left untouched.
		        if (aoOperation.isNetworkNotAvailable()) {
		        	new Handler(Looper.getMainLooper()).post(new Runnable() {
		        		public void run() {
		        			if( mProgressDialog != null)
		        				mProgressDialog.dismiss();
		        			
		        			if(isPullToRefreshCall)
		        				refreshCompleted();
		        			
		        			isPullToRefreshCall = false;
		        			
		        			httpOperation = null;
		        			
		        			UtilMethods.showNetworkErrorDialog(PeacekeepingContractsDetails.this);
		                }
		            });
		            return;
		        }
				Log.e("UNPD Logs", getClass()+" downloadFailed "+aoOperation.getResponseCode());
				downloadFailed = true;
				displayData();				
			}
		});
		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
	}

	private void displayData() {
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A failure shows the failure message, but the current rows are still handed to
				// the list below.
				if (downloadFailed) {
					mProgressDialog.dismiss();
					showDownloadFailed();
				} 
				if (isPullToRefreshCall) {
					refreshCompleted();
					// The refresh flag is reset only here and in the network-error branch. After a
					// normal load it is already false.
					isPullToRefreshCall = false;
				} else {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				mPullRefreshListView.setDataObjects(lstDataObjects, PeacekeepingContractsDetails.this);
				httpOperation = null;
			}
		});
	}

	@Override
	public void listItemClicked(GenericDataObject object, int position) {
		/**Do Nothing*/
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only a refresh in progress is cancelled on back press. Here the listener stays attached,
		// unlike in onCancel.
		if (isPullToRefreshCall) {
			if (httpOperation != null) {
				httpOperation.cancel();
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Setting the flag before loadData changes the third constructor argument and makes
		// displayData end the refresh spinner.
		isPullToRefreshCall = true;
		loadData();
	}

	@Override
	public void onCancel(DialogInterface aoDialog) {
		Log.d("UNPD Logs", "Cancelled Request");
		// This acts only while a request is pending. Detaching the listener keeps a late response
		// from rebuilding the rows.
		if (httpOperation != null) {
			httpOperation.cancel();
			httpOperation.setListener(null);
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPullFromBottom() {
		/**Do Nothing*/
	}
}
