/*
 * Shows the detail rows of one HQ contract, fetched as JSON from the address the launching screen
 * passes in. onCreate sets the title, picks a plain list with no search, shows the progress dialog
 * and calls loadData. loadData queues an HTTPOperation whose listener turns the first element of
 * the returned array into label/value DataObject rows. Every outcome ends in displayData or a
 * posted network-error handler, which run on the main looper, close the dialog or refresh
 * indicator and hand lstDataObjects to the list. The isPullToRefreshCall flag and the
 * httpOperation reference are shared by these callbacks and by onRefresh, onBackPressed and
 * onCancel.
 */
package org.UN.PD.MobileApp.awards;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

/**
 * HQContractsDetails screen will show the list of item details which have been
 * selected from HQContracts screen.
 */

public class HQContractsDetails extends CommonListActivity {

    /**
     * Label/value rows for the one contract, rebuilt in place on each successful parse and handed
     * to the list view by displayData.
     */
    private ArrayList<GenericDataObject> lstDataObjects = new ArrayList<GenericDataObject>();

    /**
     * Read once from the "url" extra and reused unchanged by every load, including
     * pull-to-refresh.
     */
    private String mURL;

    // Flag for pull-to-refresh event
    private boolean isPullToRefreshCall;
    /**
     * The request in flight, kept so onCancel and onBackPressed can cancel it; it is set back to
     * null once displayData or the network-error handler has run.
     */
    private HTTPOperation httpOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the launching intent must carry an extras bundle, because getExtras() is
        // dereferenced directly here and below.
        mURL = getIntent().getExtras().getString("url");

        String screen_title = getIntent().getExtras().getString("screen_title");
        // A title that UtilMethods rejects falls back to the fixed text; otherwise the passed
        // title is used as given.
        if (!UtilMethods.isValidString(screen_title)) {
            // Title set to HQ Contract if not available
            setListTitle("HQ Contracts");
        } else {
            // Title set to the passed screen title (if available)
            setListTitle(screen_title);
        }

        // Hide the search box
        setSearhBoxVisible(false);

        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitlePlain);

        // Progress dialog is show.
        mProgressDialog.show();

        // Load data from server
        loadData();
        // Google Analytic Hit Selection
        String str = "Awards  HQ: " + screen_title;
        AnalyticTracker.googleAnalyticSharedManager().logEvent(str, "Visited");


    }

    /**
     * Builds a new HTTPOperation on each call, so a refresh replaces the reference held in
     * httpOperation; results come back only through the listener set below.
     */
    private void loadData() {

        // Operation to download JSON on background thread.(One Week)
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_AWARDS_HQ_CONTRACTS);

        // Passes false as the third argument on a pull-to-refresh and true otherwise. The expiry
        // is 604800, which is one week in seconds.
        Log.i("UNPD Logs", "mURL : " + mURL);

        httpOperation.setListener(new HTTPOperationListener() {

            @Override
            public void downloadFinished(byte[] responseData, HTTPOperation operation) {
                try {

                    // The body must be a JSON array whose first element is the contract, and any
                    // further elements are ignored. An empty array makes get(0) throw, which lands
                    // in the catch below.
                    String jsondata = new String(responseData);
                    JSONArray responseArray = new JSONArray(jsondata);
                    JSONObject object = (JSONObject) responseArray.get(0);

                    // Clearing first means a refresh replaces the rows instead of appending a
                    // second copy. If a later getString throws, the rows added before it stay in
                    // the list and are still passed to the list view.
                    lstDataObjects.clear();

                    // Required fields use getString, which throws JSONException when the key is
                    // absent, so one missing key fails the whole parse.
                    lstDataObjects
                            .add(new DataObject("Vendor Name", object.getString("vendor_name")));
                    lstDataObjects.add(new DataObject("Country", object.getString("country")));
                    lstDataObjects.add(new DataObject("Commodity Code", object
                            .getString("commodity_code")));
                    lstDataObjects.add(new DataObject("Commodity Description", object
                            .getString("commodity_description")));
                    lstDataObjects.add(new DataObject("Commodity Group", object
                            .getString("commodity_group")));
                    lstDataObjects.add(new DataObject("Subject", object.getString("subject")));
                    // Dates and the value go through UtilMethods helpers for display instead of
                    // showing the raw server strings.
                    lstDataObjects.add(new DataObject("Start Date",
                            UtilMethods.parseDateToString(object.getString("start_date"))));
                    lstDataObjects.add(new DataObject("End Date",
                            UtilMethods.parseDateToString(object.getString("end_date"))));
                    lstDataObjects.add(new DataObject("Reference No.", object
                            .getString("ref_no")));
                    lstDataObjects.add(new DataObject("Value", UtilMethods
                            .convertToCurrency(object.getString("value"))));

                    // Optional fields are guarded by has(), so an absent key shows N/A instead of
                    // failing the parse.
                    lstDataObjects.add(new DataObject("Entity", (object.has("entity")
                            && object.getString("entity") != null) ? object.getString("entity")
                            : "N/A"));
                    lstDataObjects.add(new DataObject("Solicitation Type",
                            (object.has("solicitation_type") && object.getString("solicitation_type") != null) ? object
                                    .getString("solicitation_type") : "N/A"));
                    lstDataObjects.add(new DataObject("Contract Coverage",
                            (object.has("contract_coverage") && object.getString("contract_coverage") != null) ? object
                                    .getString("contract_coverage") : "N/A"));
                    // Here the null test is on the parsed date, so N/A also appears when the date
                    // helper returns null.
                    lstDataObjects.add(new DataObject("Potential End Date",
                            (object.has("potential_end_date") && UtilMethods.parseDateToString(object.getString("potential_end_date")) != null) ? UtilMethods
                                    .parseDateToString(object.getString("potential_end_date"))
                                    : "N/A"));
                    lstDataObjects.add(new DataObject("Supplier Notes",
                            (object.has("supplier_note") && object.getString("supplier_note") != null) ? object
                                    .getString("supplier_note") : "N/A"));

                    // Reset on success so a failure from an earlier load does not make displayData
                    // show the error again.
                    downloadFailed = false;
                } catch (Exception e) {
                    // Parse errors are logged, reported and shown as a download failure.
                    downloadFailed = true;
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
                    e.printStackTrace();
                }

                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {

                // With no network the handler posts straight to the main looper and skips
                // displayData, so the list keeps the rows it already showed and the network error
                // dialog appears in place of the generic failure message.
                if (operation.isNetworkNotAvailable()) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            if (isPullToRefreshCall)
                                refreshCompleted();
                            // Both fields are reset here because displayData, which normally
                            // clears them, is not called on this path.
                            isPullToRefreshCall = false;
                            httpOperation = null;
                            UtilMethods.showNetworkErrorDialog(HQContractsDetails.this);

                        }
                    });
                } else {
                    Log.e("UNPD Logs", getClass() + " downloadFailed "
                            + operation.getResponseCode());

                    // Any other failure, such as an error response code, goes through displayData
                    // with the failed flag set.
                    downloadFailed = true;
                    displayData();
                }
            }

        });

        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);

    }

    /**
     * Listener callbacks may arrive off the UI thread, so all view work is posted to a Handler on
     * the main looper.
     */
    private void displayData() {

        Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // After showing the failure, the code still falls through to stop any refresh
                // indicator and rebind the list.
                if (downloadFailed) {

                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }
                // A refresh shows the list's own indicator, so refreshCompleted stops it; the
                // first load instead closes the progress dialog if it is still up.
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                } else if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                mPullRefreshListView.setDataObjects(lstDataObjects, HQContractsDetails.this);
                // Once cleared, a later onCancel or back press finds nothing to cancel.
                httpOperation = null;

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only a pull-to-refresh still in flight is cancelled; removing the listener keeps its
        // callbacks from running after the screen has closed.
        if (isPullToRefreshCall && httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.http_request_cancelled),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Set before loadData so the new operation receives false as its third argument and the
        // completion path stops the refresh indicator.
        isPullToRefreshCall = true;
        loadData();

    }

    /**
     * Empty because the detail list has no further pages.
     */
    @Override
    public void onPullFromBottom() {

    }

    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", "Cancelled Request");
        // Cancels whichever request is in flight, the first load or a refresh; with the listener
        // removed, neither displayData nor the network error dialog runs for it.
        if (httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.http_request_cancelled),
                    Toast.LENGTH_LONG).show();
        }
    }



}
