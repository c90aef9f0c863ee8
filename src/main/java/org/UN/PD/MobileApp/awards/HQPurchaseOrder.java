/*
 * Lists HQ purchase orders page by page from a paged JSON service and opens HQPurchaseOrderDetails
 * for a tapped row. currentPage is raised before each request and appended to mURL, so page 1 is
 * asked for first; a pull from the bottom asks for the next page, and pull-to-refresh starts again
 * at page 1 and replaces the list. Each response's record keys become PurchaseObject rows, the
 * whole list is re-sorted, and the "next" value decides whether bottom paging stays on. The
 * failure and cancellation paths that decrement currentPage make the same page be requested again.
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

/**
 * HQPurchaseOrder List will show the list of HQ Purchase Order records which
 * have been selected from main screen.
 *
 * When user will click any item then it will display its details on new screen.
 */

public class HQPurchaseOrder extends CommonListActivity {

    /**
     * All rows loaded so far across pages; cleared only when page 1 arrives.
     */
    private ArrayList<GenericDataObject> lstPurchaseObject = new ArrayList<GenericDataObject>();

    private String mURL;
    /**
     * Number of the last page requested; 0 means none yet.
     */
    private int currentPage = 0;
    /**
     * Starts true so paging is offered until a response says otherwise; displayData reads it to
     * pick the list mode.
     */
    private boolean doWeHaveMoreData = true;

    // Flag for pull-to-refresh event
    private boolean isPullToRefreshCall;
    /**
     * The request in flight, nulled once displayData or the network-error handler has run.
     */
    private HTTPOperation httpOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mURL = getIntent().getExtras().getString("url");

        String screen_title = getIntent().getExtras().getString("screen_title");
        // TextUtils.isEmpty treats both null and an empty string as missing.
        if (TextUtils.isEmpty(screen_title)) {
            // Title set to HQ Purchase Order if not available
            setListTitle("HQ Purchse Order");
        } else {
            // Title set to the passed screen title (if available)
            setListTitle(screen_title);
        }

        // Show search box
        setSearhBoxVisible(true);

        // Rows are searched on both title and subtitle, backing the visible search box.
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitle,
                CustomListView.SearchType.SearchListTitle_Subtitle);

        // Progress dialog is shown.
        mProgressDialog.show();

        // Load data from server
        loadData();

    }

    /**
     * Example: onCreate moves currentPage from 0 to 1, so the request address is mURL followed by
     * 1; the next bottom pull makes it mURL followed by 2.
     */
    private void loadData() {

        // Operation to download JSON on background thread.
        currentPage++;
        // (One Week)
        httpOperation = new HTTPOperation(mURL + currentPage, HTTPOperation.HTTP_GET, !isPullToRefreshCall,
                Constants.DATABASE_EXPIRY_AWARDS_HQ_PURCHASE);

        Log.i("UNPD Logs", "mURL : " + mURL + currentPage);

        httpOperation.setListener(new HTTPOperationListener() {

            @Override
            public void downloadFinished(byte[] responseData, HTTPOperation operation) {
                try {

                    // Convert response in string before parsing.
                    String jsonData = new String(responseData);

                    // Each page is a JSON object keyed by record, plus an optional boolean "next"
                    // key.
                    JSONObject jsonObject = new JSONObject(jsonData);

                    // Collect and sort the record keys, skipping "next".
                    Iterator<String> keySet = jsonObject.keys();
                    ArrayList<String> listKeys = new ArrayList<String>();
                    while (keySet.hasNext()) {
                        String key = keySet.next();
                        if (!key.equals("next"))
                            listKeys.add(key);

                    }
                    // Keys are sorted as strings, so 10 comes before 2; the full list is sorted
                    // again below in any case.
                    Collections.sort(listKeys);

                    // Page 1 comes from onCreate or a refresh, so only then are old rows dropped;
                    // later pages append.
                    if (currentPage == 1)
                        lstPurchaseObject.clear();

                    for (String key : listKeys) {
                        // getJSONObject throws when a record value is not an object, which fails
                        // the whole page.
                        JSONObject object = jsonObject.getJSONObject(key);

                        PurchaseObject purchaseObject = new PurchaseObject();

                        purchaseObject.setNid(object.getString("nid"));
                        purchaseObject.setVendor_name(object.getString("vendor_name"));
                        purchaseObject.setPo_no(object.getString("po_no"));
                        purchaseObject.setRef_no(object.getString("ref_no"));

                        lstPurchaseObject.add(purchaseObject);

                    }

                    // Sort list
                    Collections.sort(lstPurchaseObject, new CustomComparator());

                    // Check if more data available
                    try {
                        // A missing "next" key throws JSONException and is taken to mean more
                        // pages exist, so bottom paging stays on.
                        doWeHaveMoreData = jsonObject.getBoolean("next");
                    } catch (JSONException e) {
                        Log.i("UNPD Logs", "More Data Available");
                        doWeHaveMoreData = true;
                    }

                    downloadFailed = false;
                } catch (Exception e) {
                    // A parse error ends as a failed download, and the page is asked for again on
                    // the next pull.
                    downloadFailed = true;
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
                    e.printStackTrace();
                }

                // Called after both success and parse failure; displayData reads downloadFailed to
                // choose its path.
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {

                // With no network the error dialog replaces displayData, so the list and its mode
                // stay as they were.
                if (operation.isNetworkNotAvailable()) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            if (isPullToRefreshCall)
                                refreshCompleted();
                            // Undoes the increment from loadData: a failed page 3 leaves
                            // currentPage at 2, so the next bottom pull asks for 3 again.
                            currentPage--;
                            isPullToRefreshCall = false;
                            httpOperation = null;
                            UtilMethods.showNetworkErrorDialog(HQPurchaseOrder.this);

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

        Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadFailed) {

                    // The failed page is asked for again on the next pull.
                    currentPage--;
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }
                if (isPullToRefreshCall)
                    refreshCompleted();
                else if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // BOTH keeps pull-from-bottom paging on; PULL_TO_REFRESH alone is used once the
                // server sent "next" as false. After a failure the flag keeps its earlier value.
                if (doWeHaveMoreData)
                    setMode(CustomListView.Mode.BOTH);
                else
                    setMode(CustomListView.Mode.PULL_TO_REFRESH);

                // The whole accumulated list is rebound each time, not just the newest page.
                mPullRefreshListView.setDataObjects(lstPurchaseObject, HQPurchaseOrder.this);
                isPullToRefreshCall = false;
                httpOperation = null;

            }
        });

    }

    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {
        //Cancel operation before opening list for details
        cancelOperaions(false);

        // The cast holds because only PurchaseObject rows are ever added to lstPurchaseObject.
        PurchaseObject purchaseObject = (PurchaseObject) dataObject;
        Log.v("UNPD Logs", "Clicked " + purchaseObject);

        Intent intent = new Intent(HQPurchaseOrder.this, HQPurchaseOrderDetails.class);
        // The detail screen reads these two extras; the record's nid selects the record and its PO
        // number becomes the title.
        intent.putExtra("url", "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementDetailedData?nid="
                + purchaseObject.getNid());
        intent.putExtra("screen_title", purchaseObject.getPo_no());
        startActivity(intent);

    }

    @Override
    public void onRefresh() {
        // Reset to 0 so loadData raises it to 1, which also makes the parser drop the old rows.
        currentPage = 0;
        isPullToRefreshCall = true;
        loadData();

    }

    @Override
    public void onPullFromBottom() {
        // Asks for the page after currentPage; isPullToRefreshCall stays false, so the request
        // gets true as its third argument.
        loadData();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", "Cancelled Request");
        if (httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            // Steps back the page whose request was just cancelled, since with the listener
            // removed no callback will run.
            currentPage--;
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.http_request_cancelled),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels only a refresh in flight, and shows the cancellation toast.
        cancelOperaions(true);
    }

    /**
     * This will cancel operation and update the list accordingly
     *
     * @param isToast whether to show the cancellation toast
     */
    private void cancelOperaions(boolean isToast) {

        // A page load from onCreate or a bottom pull is left running. Example: a refresh set
        // currentPage to 1, so cancelling it brings it back to 0.
        if (isPullToRefreshCall && httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            // Called here because, with the listener removed, displayData will not run to stop the
            // refresh indicator.
            refreshCompleted();
            currentPage--;
            isPullToRefreshCall = false;
            if (isToast)
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.http_request_cancelled),
                        Toast.LENGTH_SHORT).show();
        }
    }

}
