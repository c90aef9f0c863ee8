/*
 * Shows the detail rows of one HQ purchase order, fetched from the address HQPurchaseOrder passes
 * in. onCreate sets the title, a plain list without search and the progress dialog, then loadData
 * queues one HTTPOperation whose listener turns the first element of the returned JSON array into
 * label/value rows. displayData and the posted network-error handler run on the main looper, close
 * the dialog or refresh indicator and clear the shared isPullToRefreshCall and httpOperation
 * state. onRefresh reloads the same address; onCancel and onBackPressed cancel the request in
 * flight and detach its listener.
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

/**
 * HQPurchaseOrderDetails will show the list of item details which have been
 * selected from HQPurchaseOrder screen.
 */

public class HQPurchaseOrderDetails extends CommonListActivity {

    /**
     * Label/value rows for the one order, rebuilt on each successful parse.
     */
    private ArrayList<GenericDataObject> lstDataObjects = new ArrayList<GenericDataObject>();

    private String mURL;
    /**
     * Extra key under which HQPurchaseOrder stores the detail address.
     */
    private final static String INTENT_URL = "url";

    // Flag for pull-to-refresh event
    private boolean isPullToRefreshCall;
    /**
     * The request in flight; nulled when displayData or the network-error handler finishes, so
     * later cancels do nothing.
     */
    private HTTPOperation httpOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        mURL = getIntent().getExtras().getString(INTENT_URL);

        String screen_title = getIntent().getExtras().getString("screen_title");

        // TextUtils.isEmpty treats null and an empty string alike, so either one gives the fixed
        // title.
        if (TextUtils.isEmpty(screen_title)) {
            // Title set to HQ Purchase orders if not available
            setListTitle("HQ Purchse Order");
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
     * Creates a new operation per call and replaces httpOperation; a refresh passes false as the
     * third argument, a first load true.
     */
    private void loadData() {

        // Operation to download JSON on background thread.(One Week)
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_AWARDS_HQ_PURCHASE);

        Log.i("UNPD Logs", "mURL : " + mURL);

        httpOperation.setListener(new HTTPOperationListener() {

            @Override
            public void downloadFinished(byte[] responseData, HTTPOperation operation) {
                try {

                    String jsondata = new String(responseData);
                    // The body must be a JSON array; only element 0 is read, and an empty array
                    // throws into the catch.
                    JSONArray responseArray = new JSONArray(jsondata);

                    JSONObject object = (JSONObject) responseArray.get(0);

                    // Clearing first makes a refresh replace the rows instead of appending a
                    // second set.
                    lstDataObjects.clear();

                    // award_date and value are formatted by UtilMethods. A missing required key
                    // throws, failing the parse and leaving any rows added so far in the list.
                    lstDataObjects.add(new DataObject("PO Award Date",
                            UtilMethods.parseDateToString(object.getString("award_date"))));
                    lstDataObjects.add(new DataObject("Country", object.getString("country")));
                    lstDataObjects
                            .add(new DataObject("Vendor Name", object.getString("vendor_name")));
                    lstDataObjects.add(new DataObject("Commodity Code", object
                            .getString("commodity_code")));
                    lstDataObjects.add(new DataObject("Commodity Description", object
                            .getString("commodity_description")));
                    lstDataObjects.add(new DataObject("Commodity Group", object
                            .getString("commodity_group")));

                    lstDataObjects
                            .add(new DataObject("Reference No.", object.getString("ref_no")));
                    lstDataObjects.add(new DataObject("Value", UtilMethods
                            .convertToCurrency(object.getString("value"))));

                    // Optional keys are checked with has(), so an absent one shows N/A instead of
                    // failing the parse.
                    lstDataObjects.add(new DataObject("Entity", (object.has("entity")
                            && object.getString("entity") != null) ? object.getString("entity")
                            : "N/A"));
                    lstDataObjects.add(new DataObject("Solicitation Type",
                            (object.has("solicitation_type") && object.getString("solicitation_type") != null) ? object
                                    .getString("solicitation_type") : "N/A"));
                    lstDataObjects.add(new DataObject("Supplier Note",
                            (object.has("supplier_note") && object.getString("supplier_note") != null) ? object
                                    .getString("supplier_note") : "N/A"));

                    // Reset on success so an earlier failure does not make displayData show the
                    // error again.
                    downloadFailed = false;
                } catch (Exception e) {
                    // A parse error is reported and shown as a failed download.
                    downloadFailed = true;
                    Log.e("UNPD Logs", getClass() + "Exception " + e.getMessage());
                    e.printStackTrace();
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());

                }

                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // With no network, displayData is skipped, the list keeps its rows, and the
                // network error dialog is shown.
                if (operation.isNetworkNotAvailable()) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            if (isPullToRefreshCall)
                                refreshCompleted();
                            // Reset here because displayData, which normally clears these, does
                            // not run on this path.
                            isPullToRefreshCall = false;
                            httpOperation = null;
                            UtilMethods.showNetworkErrorDialog(HQPurchaseOrderDetails.this);

                        }
                    });
                } else {
                    Log.e("UNPD Logs", getClass() + " downloadFailed "
                            + operation.getResponseCode());

                    // Any other failure goes through displayData with the failed flag set.
                    downloadFailed = true;
                    displayData();
                }


            }

        });

        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);

    }

    private void displayData() {

        // Callbacks may come off the UI thread, so view work is posted to the main looper.
        Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // After showing the failure the code still falls through to stop the indicator and
                // rebind the list.
                if (downloadFailed) {

                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }
                // A refresh stops the list's own indicator; the first load closes the progress
                // dialog if it is still showing.
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                } else if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                mPullRefreshListView.setDataObjects(lstDataObjects, HQPurchaseOrderDetails.this);
                httpOperation = null;

            }
        });

    }

    @Override
    public void onRefresh() {
        // Set before loadData so the new operation and the completion path both know this is a
        // refresh.
        isPullToRefreshCall = true;
        loadData();

    }

    /**
     * Empty because the detail list has no further pages.
     */
    @Override
    public void onPullFromBottom() {
    }

    /**
     * Detail rows have no action on tap.
     */
    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", "Cancelled Request");
        // Cancels any request in flight; without the listener, neither displayData nor the network
        // error dialog runs for it.
        if (httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.http_request_cancelled),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only a refresh in flight is cancelled after the back press; the first load keeps
        // running.
        if (isPullToRefreshCall && httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.http_request_cancelled),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
