/*
 * Shows a searchable list of peacekeeping contracts, fetched one page at a time from the "url"
 * extra. loadData increments currentPage, adds it to the end of the URL and queues the request.
 * The response listener parses the page into ContractObject rows and then calls displayData, which
 * updates the list on the main thread. currentPage, isPullToRefreshCall and httpOperation are
 * shared by the callbacks, the refresh and bottom-pull handlers and the cancel paths. Each of
 * these either moves the page counter forward or rolls it back.
 */
package org.UN.PD.MobileApp.awards;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.CustomComparator;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONException;
import org.json.JSONObject;

public class PeacekeepingContracts extends CommonListActivity {

	/**
	 * The request in flight. displayData and the network-error path set it to null, so the cancel
	 * handlers act only while a request is pending.
	 */
	private HTTPOperation	httpOperation;
	/**
	 * True only while a pull-to-refresh request runs. Its negation is passed as the third
	 * HTTPOperation argument.
	 */
	private boolean			isPullToRefreshCall;
	private String			mURL;
	private ArrayList<GenericDataObject>	lstContractObject	= new ArrayList<GenericDataObject>();
	/**
	 * Number of the last page requested. loadData increments it before building the URL, so 0
	 * means the next request asks for page 1.
	 */
	private int							currentPage				= 0;
	/**
	 * Read from the response's "next" flag. It decides whether pulling from the bottom stays
	 * enabled.
	 */
	private boolean						doWeHaveMoreData		= true;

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
		setSearhBoxVisible(true);
		mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitle, CustomListView.SearchType.SearchListTitle_Subtitle);
		mProgressDialog.show();
		loadData();
	}

	private void loadData() {
		// With currentPage at 2, this requests mURL + "3". The counter is already 3 when the
		// request is built.
		httpOperation = new HTTPOperation(mURL + ++currentPage, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_AWARDS_PEACEKEEPING_CONTRACTS);
		Log.i("UNPD Logs", "mURL : " + mURL + currentPage);
		httpOperation.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] result, HTTPOperation operation) {
				try {
					JSONObject jsonObject = new JSONObject(new String(result));
					// Every top-level key except "next" holds one contract object.
					Iterator<String> keys = jsonObject.keys();
					ArrayList<String> LstKeys = new ArrayList<String>();
					while (keys.hasNext()) {
						String key = keys.next();
						if( !key.equals("next"))
						LstKeys.add(key);
					}
					Collections.sort(LstKeys);
					// Page 1 means a first load or a refresh, so older rows are dropped. Clearing
					// happens here rather than in onRefresh, so the old rows stay on screen until
					// the new page parses.
					if(currentPage == 1)
						lstContractObject.clear();
					for (String itrKey : LstKeys) {
						// An entry missing any of the four fields throws. The page then counts as
						// failed, but rows added before that entry stay in the list.
						JSONObject ob = jsonObject.getJSONObject(itrKey);
						ContractObject obj = new ContractObject();
						
						obj.setNid(ob.getString("nid"));
						obj.setVendor_name(ob.getString("vendor_name"));
						obj.setContract_no(ob.getString("contract_no"));
						obj.setRef_no(ob.getString("ref_no"));
						
						lstContractObject.add(obj);
					}					
					
					// The whole accumulated list is re-sorted after each page, so rows from a
					// later page can land among earlier ones.
					Collections.sort(lstContractObject, new CustomComparator());
					try {
						// If "next" is missing, more data is assumed and bottom pull stays
						// enabled.
						doWeHaveMoreData= jsonObject.getBoolean("next");
						Log.d("UNPD Logs", "next "+jsonObject.getBoolean("next"));
					}  catch (JSONException e) {
						Log.i("UNPD Logs", "More Data Available");
						doWeHaveMoreData = true;
					}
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
		        // When there is no network, this branch does its own cleanup and skips
		        // displayData. The list and pull mode stay as they were, and the page counter is
		        // rolled back so the same page is requested next time.
		        if (aoOperation.isNetworkNotAvailable()) {
		        	new Handler(Looper.getMainLooper()).post(new Runnable() {
		        		public void run() {
		        			if( mProgressDialog != null)
		        				mProgressDialog.dismiss();
		        			
		        			if(isPullToRefreshCall)
		        				refreshCompleted();
		        			
		        			currentPage--;
		        			isPullToRefreshCall = false;
		        			httpOperation = null;
		        			
		        			UtilMethods.showNetworkErrorDialog(PeacekeepingContracts.this);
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
		// Every view change is posted to the main looper, so it runs on the UI thread whichever
		// thread delivers the callback.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (downloadFailed) {
					// The failed page is asked for again on the next pull.
					currentPage--;
					mProgressDialog.dismiss();
					showDownloadFailed();
				} 
				if (isPullToRefreshCall) {
					refreshCompleted();
				} else {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				// BOTH enables pulling from the bottom for the next page. PULL_TO_REFRESH leaves
				// only the refresh gesture.
				if(doWeHaveMoreData) {
					setMode(CustomListView.Mode.BOTH);
				} else {
					setMode(CustomListView.Mode.PULL_TO_REFRESH);
				}
				// The list is handed over even after a failure, so pages already loaded remain
				// visible.
				mPullRefreshListView.setDataObjects(lstContractObject, PeacekeepingContracts.this);
				isPullToRefreshCall = false;
				httpOperation = null;
			}
		});
	}

	@Override
	public void listItemClicked(GenericDataObject object, int position) {
		// This cancels only a pull-to-refresh in progress, and shows no toast because the flag is
		// false.
		cancelOperations(false);
		ContractObject oUnit = (ContractObject) object;
		Log.v("UNPD Logs", "Clicked " + oUnit);
		
		Intent intent = new Intent(PeacekeepingContracts.this, HQContractsDetails.class);
		
		// The detail screen is addressed by the contract's nid and titled with its contract
		// number.
		intent.putExtra("url", "https://www.un.org/Depts/ptd/unpd-ws/awards/getCAElementDetailedData?nid=" + oUnit.getNid());
		intent.putExtra("screen_title", oUnit.getContract_no());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 makes loadData request page 1, which clears the list when it arrives.
		currentPage =0;
		isPullToRefreshCall = true;
		loadData();
	}

	@Override
	public void onPullFromBottom() {
		loadData();
	}
	
	@Override
	public void onCancel(DialogInterface aoDialog) {
		Log.d("UNPD Logs", "Cancelled Request");
		// Detaching the listener stops a late response from updating the list. Rolling back the
		// page lets the same page be requested again.
		if (httpOperation != null) {
			httpOperation.cancel();
			httpOperation.setListener(null);
			currentPage--;
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelOperations(true);
	}

	/**
	 * Initial and bottom-pull loads are left running. Only a refresh is cancelled, and the toast
	 * appears only when leaving by back press.
	 */
	private void cancelOperations(boolean isFromBackPressed) {
		if (isPullToRefreshCall) {
			if (httpOperation != null) {
				httpOperation.cancel();
				httpOperation.setListener(null);
				refreshCompleted();
				currentPage--;
				isPullToRefreshCall = false;
				if (isFromBackPressed) {
					Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Logs an analytics visit each time the screen starts, including when returning from a
		// detail screen.
		AnalyticTracker.googleAnalyticSharedManager().logEvent("Awards ", "Visited");
	}
	
}
