/*
 * Shows one peacekeeping purchase order as a plain list of label and value rows, fetched from the
 * address passed in the launching intent. onCreate shows the progress dialog and calls loadData.
 * loadData queues a GET HTTPOperation, and its listener turns the first object of the JSON array
 * response into DataObject rows. Every outcome except an unavailable network ends in displayData,
 * which closes the active indicator and hands the rows to the list. The load, refresh, cancel and
 * back paths share httpOperation, which is non-null while a request is pending, and
 * isPullToRefreshCall, which decides which indicator to close.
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

public class PeacekeepingPurchaseOrderDetails extends CommonListActivity {

    /**
     * Extra key for the order's address. onCreate reads it straight from getExtras(), so the
     * launching intent must carry an extras Bundle.
     */
    private static final String INTENT_URL                  = "url";
    private String mURL;
    private HTTPOperation httpOperation;
    private boolean isPullToRefreshCall;
    /**
     * Rows shown by the list. The same instance is refilled on each successful parse and passed to
     * the list view on every display.
     */
    private ArrayList<GenericDataObject> lstDataObjects = new ArrayList<GenericDataObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mURL = getIntent().getExtras().getString(INTENT_URL);
        final String screenTitle = getIntent().getExtras().getString("screen_title");

        // TextUtils.isEmpty treats a missing extra and an empty one alike, so both fall back to
        // the fixed title.
        if(TextUtils.isEmpty(screenTitle)){
            setListTitle("HQ Purchse Order");
        }else{
            setListTitle(screenTitle);
        }


        setSearhBoxVisible(false);
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitlePlain);

        // Start load data request

        mProgressDialog.show();
        loadData();
        // This uses the raw extra, not the fallback, so a missing "screen_title" logs the event
        // name ending in "null".
        String eventName = "Awards  Peacekeeping: "+screenTitle;
        AnalyticTracker.googleAnalyticSharedManager().logEvent(eventName, "Visited");
    }

    /**
     * Builds a new request on every call and overwrites httpOperation, so onCancel and
     * onBackPressed act only on the latest request.
     */
    private void loadData() {

        // GET request, cached for a week unless this is a pull-to-refresh
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, isPullToRefreshCall?false:true, Constants.DATABASE_EXPIRY_AWARDS_PEACEKEEPING_PURCHASE);

        Log.i("UNPD Logs", "mURL : " + mURL);

        httpOperation.setListener(new HTTPOperationListener() {

            @Override
            public void downloadFinished(byte[] data, final HTTPOperation operation) {
                try {
                    // The body must be a JSON array. Only element 0 is read, and an empty array
                    // makes get(0) throw, which the catch turns into a failed download.
                    JSONArray mainJSONArray = new JSONArray(new String(data));

                    JSONObject mDataObject = (JSONObject)mainJSONArray.get(0);

                    // The old rows are cleared only after the array and its first object have
                    // parsed, so a malformed body leaves the previous rows in place. A missing key
                    // further down leaves only the rows added before it.
                    lstDataObjects.clear();

                    lstDataObjects.add(new DataObject("Type", mDataObject.getString("type")));
                    lstDataObjects.add(new DataObject("PO Award Date", UtilMethods.parseDateToString(mDataObject.getString("award_date"))));
                    lstDataObjects.add(new DataObject("Country",mDataObject.getString("country")));
                    lstDataObjects.add(new DataObject("Vendor Name",mDataObject.getString("vendor_name")));
                    lstDataObjects.add(new DataObject("Commodity Code",mDataObject.getString("commodity_code")));
                    lstDataObjects.add(new DataObject("Commodity Description",mDataObject.getString("commodity_description")));
                    lstDataObjects.add(new DataObject("Commodity Group",mDataObject.getString("commodity_group")));

                    String refNo = mDataObject.getString("ref_no");
                    // A reference number that UtilMethods.isValidString rejects is shown as "N/A"
                    // instead of an empty value.
                    if(!UtilMethods.isValidString(refNo)){
                        lstDataObjects.add(new DataObject("Reference No.","N/A"));
                    }else{
                        lstDataObjects.add(new DataObject("Reference No.",refNo));
                    }


                    // getString throws when a key is absent, so every key read above is required
                    // for a successful load.
                    lstDataObjects.add(new DataObject("Value", UtilMethods.convertToCurrency(mDataObject.getString("value"))));

                    downloadFailed = false;
                }catch(Exception e){
                    downloadFailed = true;
                    Log.e("UNPD Logs",getClass()+"Error "+e.getMessage());
                    e.printStackTrace();
                }

                // Runs after success and after a parse failure alike, so the progress dialog or
                // refresh indicator is closed either way.
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // No network skips displayData entirely. The indicators are closed and the network
                // error dialog replaces the generic failure message, while the list keeps what it
                // had.
                if (operation.isNetworkNotAvailable()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            if (isPullToRefreshCall)
                                refreshCompleted();
                            isPullToRefreshCall = false;
                            httpOperation = null;
                            UtilMethods.showNetworkErrorDialog(PeacekeepingPurchaseOrderDetails.this);
                        }
                    });
                } else {
                    Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
                    downloadFailed = true;
                    displayData();
                }
            }

        });

        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
    }

    /**
     * Posts to the main looper so dialog and list changes run on the UI thread, whichever thread
     * the callback used. A failed download still resets the list with the current lstDataObjects,
     * for example the previous rows after a refresh fails.
     */
    private void displayData(){
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downloadFailed) {
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }

                // A pull-to-refresh closes the refresh indicator instead of the dialog. Resetting
                // the flag makes the next loadData build a cache-allowed request.
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                }
                else if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                mPullRefreshListView.setDataObjects(lstDataObjects, PeacekeepingPurchaseOrderDetails.this);
                // Nulling the field marks that no request is pending, so a later cancel or back
                // press does nothing.
                httpOperation = null;
            }
        });
    }

    @Override
    public void onRefresh() {
        // The flag must be set before loadData, which reads it when building the request.
        isPullToRefreshCall = true;
        loadData();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", "Cancelled Request");
        if(httpOperation!=null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Only a pull-to-refresh request is cancelled here. An initial load keeps running after
        // the activity finishes.
        if(isPullToRefreshCall) {
            if (httpOperation != null) {
                httpOperation.cancel();
                httpOperation.setListener(null);
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {

    }

    @Override
    public void onPullFromBottom() {
    }
}
