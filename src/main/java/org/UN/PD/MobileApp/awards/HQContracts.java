/*
 * Shows a paged, searchable list of contracts fetched as JSON, with pull-to-refresh at the top and
 * a pull at the bottom for the next page. loadData increments currentPage, appends it to the url
 * extra and queues a GET. The listener parses each keyed entry into a ContractObject, adds it to
 * the accumulated list and calls displayData, which updates the list, the dialogs and the pull
 * mode on the main thread. currentPage, isPullToRefreshCall and httpOperation are shared by these
 * paths, and failures and cancels decrement currentPage so the same page is asked for again.
 * Tapping a row opens HQContractsDetails for that contract's nid.
 */
package org.UN.PD.MobileApp.awards;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class HQContracts extends CommonListActivity {

	/**
	 * Accumulates every loaded page; it is cleared only when page 1 arrives and is re-sorted with
	 * CustomComparator after each page.
	 */
	private ArrayList<GenericDataObject> lstContractObject = new ArrayList<GenericDataObject>();

	private HTTPOperation httpOperation;

	private boolean isPullToRefreshCall;

	/**
	 * Number of the last page requested; loadData pre-increments it, so the first request uses
	 * page 1.
	 */
	private int currentPage = 0;
	/**
	 * Starts true, so the bottom pull is offered until a response says next is false.
	 */
	private boolean doWeHaveMoreData = true;
	private String mURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must be present and carry url; the page number is appended to it as it is.
		mURL = getIntent().getExtras().getString("url");

		String screenTitle = getIntent().getExtras().getString("screen_title");

		if (!UtilMethods.isValidString(screenTitle)) {
			setListTitle("HQ Contracts");
		} else {
			setListTitle(screenTitle);
		}

		isPullToRefreshCall = false;

		setSearhBoxVisible(true);

		mPullRefreshListView.setListType(
				CustomListView.CustomListType.CustomListTitleSubTitle,
				CustomListView.SearchType.SearchListTitle_Subtitle);
		mProgressDialog.show();

		loadData();

	}

	@Override
	public void onRefresh() {
		// Reset to 0 so loadData requests page 1, whose arrival clears the list.
		currentPage = 0;

		isPullToRefreshCall = true;
		loadData();
	}

	@Override
	public void onPullFromBottom() {
		// Runs before the flag is set, so this page still uses the cache; the flag, cleared when the
		// page ends, lets a tap on a row cancel this page.
		loadData();
		isPullToRefreshCall = true;
	}

	private void loadData() {
		// GET request for the next page, cached for one week unless this is a pull-to-refresh
		httpOperation = new HTTPOperation(mURL + (++currentPage),
				HTTPOperation.HTTP_GET, (isPullToRefreshCall == false),
				Constants.DATABASE_EXPIRY_AWARDS_HQ_CONTRACTS);
		Log.i("UNPD Logs", "mURL : " + mURL + currentPage);
		httpOperation.setListener(new HTTPOperationListener() {
			@Override
			public void downloadFinished(byte[] data, HTTPOperation operation) {
				try {

					JSONObject jsonResponse = new JSONObject(new String(data));

					Iterator<String> keys = jsonResponse.keys();

					ArrayList<String> tempArray = new ArrayList<String>();

					// Every top-level key except next is a contract entry; for example keys 2, 10
					// and next yield entries 10 then 2, because the keys are sorted as strings.
					while (keys.hasNext()) {

						String key = keys.next();
						if (!key.equals("next")) {

							tempArray.add(key);
						}
					}

					Collections.sort(tempArray);

					// Page 1 replaces the list, on the first load or on a refresh; later pages
					// append to it.
					if (currentPage == 1) {

						lstContractObject.clear();
					}

					for (String key : tempArray) {
						JSONObject item = jsonResponse.getJSONObject(key);

						ContractObject contractObject = new ContractObject();

						// getString throws if a field is missing, which sends the page to the
						// catch block, while rows added before the failing entry stay in the list.
						contractObject.setNid(item.getString("nid"));

						contractObject.setVendor_name(item
								.getString("vendor_name"));

						contractObject.setContract_no(item
								.getString("contract_no"));

						contractObject.setRef_no(item.getString("ref_no"));

						lstContractObject.add(contractObject);

					}

					Collections.sort(lstContractObject,
							new CustomComparator());

					try {

						// A missing or non-boolean next throws JSONException, and the list then
						// still offers another page.
						doWeHaveMoreData = jsonResponse.getBoolean("next");

					} catch (JSONException exp) {
						Log.i("UNPD Logs", "More Data Available");
						doWeHaveMoreData = true;
					}

					// Reset here so a success after an earlier failure is not reported as failed.
					downloadFailed = false;

				} catch (Exception exp) {

					downloadFailed = true;
					AnalyticTracker
							.googleAnalyticSharedManager()
							.reportError(
									"Error while parsing JSON response from server. Reason: "
											+ exp.getMessage());

					Log.e("UNPD Logs", getClass() + "Exception "
							+ exp.getMessage());

					exp.printStackTrace();
				}

				// Called after parse errors too, so the spinner is cleared, the failure shown and the
				// current list is still shown.
				displayData();
			}

			@Override
			public void downloadFailed(HTTPOperation operation) {

				if (operation.isNetworkNotAvailable()) {

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {

							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}

							if (isPullToRefreshCall == true) {
								refreshCompleted();
							}

							// Undoes loadData's increment, so the same page is requested next
							// time.
							currentPage--;
							isPullToRefreshCall = false;
							httpOperation = null;

							UtilMethods.showNetworkErrorDialog(HQContracts.this);

						}
					});

					// This path never calls displayData, so the list and the pull mode stay as
					// they were.
					return;
				}

				Log.e("UNPD Logs", getClass() + " downloadFailed "
						+ operation.getResponseCode());

				// Other failures go through displayData, which decrements currentPage and shows
				// the failure.
				downloadFailed = true;

				displayData();
			}
		});

		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
	}

	private void displayData() {

		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			public void run() {

				if (downloadFailed) {

					// The failed page is asked for again on the next pull.
					currentPage--;
					mProgressDialog.dismiss();

					showDownloadFailed();

				}

				// A pull ends with refreshCompleted; otherwise the dialog from the first load is
				// closed if it is still open.
				if (isPullToRefreshCall == true) {
					refreshCompleted();
				} else {

					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}

				// BOTH also allows loading more from the bottom; PULL_TO_REFRESH keeps only the
				// top refresh once the last page is reached.
				if (doWeHaveMoreData) {
					setMode(CustomListView.Mode.BOTH);
				} else {

					setMode(CustomListView.Mode.PULL_TO_REFRESH);
				}

				mPullRefreshListView.setDataObjects(lstContractObject,
						HQContracts.this);
				// Resetting the flag and the operation ends the request, so cancelOperations and
				// onCancel no longer act on it.
				isPullToRefreshCall = false;
				httpOperation = null;
			}
		});
	}

	@Override
	public void listItemClicked(GenericDataObject clickedObject, int position) {

		// Stops a pending pull before leaving, without a toast.
		cancelOperations(false);

		ContractObject cObject = (ContractObject) clickedObject;

		Log.v("UNPD Logs", "Clicked " + cObject);

		Intent intent = new Intent(this, HQContractsDetails.class);

		// The details url carries the row's nid, which is N/A when the feed gave none.
		intent.putExtra("url",
				"https://www.un.org/Depts/ptd/unpd-ws/awards/getCAElementDetailedData?nid="
						+ cObject.getNid());
		intent.putExtra("screen_title", cObject.getContract_no());
		startActivity(intent);

	}

	@Override
	public void onCancel(DialogInterface dialog) {

		Log.d("UNPD Logs", "Cancelled Request");

		// Acts only while an operation is set; decrementing lets the cancelled page be requested
		// again.
		if (httpOperation != null) {
			httpOperation.cancel();
			httpOperation.setListener(null);
			currentPage--;

			Toast.makeText(
					getApplicationContext(),
					getApplicationContext().getString(
							R.string.http_request_cancelled), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first, then any pending pull is cancelled with a toast.
		super.onBackPressed();

		cancelOperations(true);
	}

	private void cancelOperations(boolean showMessage) {
		// Only a load made while the flag is set is cancelled here; a first load shown with the
		// blocking dialog keeps running.
		if (isPullToRefreshCall == true) {
			if (httpOperation != null) {
				httpOperation.cancel();
				httpOperation.setListener(null);

				refreshCompleted();
				currentPage--;
				isPullToRefreshCall = false;

				if (showMessage) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.http_request_cancelled),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
