/*
 * Shows a searchable list of peacekeeping purchase orders, fetched page by page from the "url"
 * extra. loadData increments currentPage, adds it to the URL and queues the request. The listener
 * turns each non-"next" key of the response into a PurchaseObject, and displayData applies the
 * result on the main thread. Refresh, bottom pull, cancel and back press all share currentPage,
 * isPullToRefreshCall and httpOperation, moving the page counter forward or rolling it back.
 * Tapping a row opens the purchase order detail screen.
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

public class PeacekeepingPurchaseOrder extends CommonListActivity {

	/**
	 * Set to null by displayData and the network-error path. The cancel handlers check it to tell
	 * whether a request is pending.
	 */
	private HTTPOperation	httpOperation;
	private boolean			isPullToRefreshCall;
	/**
	 * Number of the last page requested. loadData increments it before use, so after a refresh
	 * resets it to 0 the request is for page 1.
	 */
	private String			mURL;
	private ArrayList<GenericDataObject>	lstPurchaseObject	= new ArrayList<GenericDataObject>();
	private int							currentPage				= 0;
	/**
	 * Starts true and is updated from "next" after each successful parse.
	 */
	private boolean						doWeHaveMoreData		= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mURL = getIntent().getExtras().getString("url");
		String title = getIntent().getExtras().getString("screen_title");
		if (TextUtils.isEmpty(title)) {
			setListTitle("Peacekeeping Purchase Order");
		} else {
			setListTitle(title);
		}
		setSearhBoxVisible(true);
		mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitle, CustomListView.SearchType.SearchListTitle_Subtitle);
		mProgressDialog.show();
		loadData();
	}


	private void loadData() {
		// Uses its own cache expiry constant for purchase orders. With currentPage at 1 this
		// requests mURL + "2".
		httpOperation = new HTTPOperation(mURL + ++currentPage, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_AWARDS_PEACEKEEPING_PURCHASE);
		Log.i("UNPD Logs", "mURL : " + mURL+currentPage);
		httpOperation.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] result, HTTPOperation operation) {
				try {
					JSONObject jsonObject = new JSONObject(new String(result));
					Iterator<String> keys = jsonObject.keys();
					ArrayList<String> LstKeys = new ArrayList<String>();
					while (keys.hasNext()) {
						String key = keys.next();
						// "next" is a boolean flag rather than an entry, so it is left out of the
						// keys.
						if( !key.equals("next"))
						LstKeys.add(key);
					}
					Collections.sort(LstKeys);
					// Only a page-1 response replaces the list. Later pages are appended to it.
					if(currentPage == 1)
						lstPurchaseObject.clear();
					for (String itrKey : LstKeys) {
						// Each entry must have nid, vendor_name, po_no and ref_no. Otherwise the
						// page fails, and rows added before it remain.
						JSONObject ob = jsonObject.getJSONObject(itrKey);
						PurchaseObject obj = new PurchaseObject();
						
						obj.setNid(ob.getString("nid"));
						obj.setVendor_name(ob.getString("vendor_name"));
						obj.setPo_no(ob.getString("po_no"));
						obj.setRef_no(ob.getString("ref_no"));
						
						lstPurchaseObject.add(obj);
					}					
					
					// The full list is re-sorted, not just the new page. This makes the key sort
					// above irrelevant to the final order.
					Collections.sort(lstPurchaseObject, new CustomComparator());
					try {
						// A missing "next" key assumes more data, so bottom pull stays enabled.
						doWeHaveMoreData= jsonObject.getBoolean("next");
					}  catch (JSONException e) {
						Log.i("UNPD Logs", "More Data Available");
						doWeHaveMoreData = true;
					}
					downloadFailed = false;
				} catch (Exception e) {
					downloadFailed = true;
					AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
					Log.e("UNPD Logs", getClass()+"Error "+e.getMessage());
					e.printStackTrace();
				}
				displayData();
			}

			@Override
			public void downloadFailed(HTTPOperation aoOperation) {
		        // Without a network, the page counter is rolled back and the dialog closed here.
		        // displayData is not called, so the list and pull mode stay as they were.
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
		        			
		        			UtilMethods.showNetworkErrorDialog(PeacekeepingPurchaseOrder.this);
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
		// Runs on the main looper so the dialog, spinner and list are touched only on the UI
		// thread.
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
				// Once "next" is false, only the refresh gesture remains. A later refresh that
				// reports more data turns bottom pull back on.
				if(doWeHaveMoreData) {
					setMode(CustomListView.Mode.BOTH);
				} else {
					setMode(CustomListView.Mode.PULL_TO_REFRESH);
				}
				// Pushed even on failure, so rows from earlier pages are not lost.
				mPullRefreshListView.setDataObjects(lstPurchaseObject, PeacekeepingPurchaseOrder.this);
				isPullToRefreshCall = false;
				httpOperation = null;
			}
		});
	}

	@Override
	public void listItemClicked(GenericDataObject object, int position) {
		// Passing false suppresses the toast. Nothing is cancelled unless a refresh is running.
		cancelOperations(false);
		PurchaseObject oUnit = (PurchaseObject) object;
		Log.v("UNPD Logs", "Clicked " + oUnit);
		
		Intent intent = new Intent(PeacekeepingPurchaseOrder.this, HQPurchaseOrderDetails.class);
		
		// The detail screen gets a URL built from the row's nid and is titled with its purchase
		// order number.
		intent.putExtra("url", "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementDetailedData?nid=" + oUnit.getNid());
		intent.putExtra("screen_title", oUnit.getPo_no());
		startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
		// Restarts paging. The page-1 response clears the list before new rows are added.
		currentPage =0;
		isPullToRefreshCall = true;
		loadData();
	}


	@Override
	public void onPullFromBottom() {
		// Requests the page after currentPage, appending to the list.
		loadData();
	}
	
	@Override
	public void onCancel(DialogInterface aoDialog) {
		Log.d("UNPD Logs", "Cancelled Request");
		// The page counter is rolled back so a later pull asks for the same page. The listener is
		// detached so no late response reaches displayData.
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
	 * This acts only while a refresh is pending. A first load or bottom-pull request keeps running
	 * after a click or back press.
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
}
