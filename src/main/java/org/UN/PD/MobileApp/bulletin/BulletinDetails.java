/*
 * Shows a single bulletin as two rows, its post date and its summary, loaded from the address in
 * the intent's Constants.INTENT_URL extra. onCreate shows the progress dialog and calls loadData.
 * loadData queues a GET HTTPOperation, and its listener parses the first object of the response
 * array. Success and server failure both go through displayData, which switches to the main
 * looper, closes the right indicator and fills the list. httpOperation tracks the pending request
 * for cancel and back, and isPullToRefreshCall tells displayData whether a pull-to-refresh or the
 * initial load is finishing.
 */
package org.UN.PD.MobileApp.bulletin;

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

public class BulletinDetails extends CommonListActivity{

    private String mURL;
    private HTTPOperation httpOperation;
    private boolean isPullToRefreshCall;
    private ArrayList<GenericDataObject> lstDataObjects = new ArrayList<GenericDataObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BulletinMainActivity supplies this as the detail base address plus the bulletin's nid,
        // and the screen title as the bulletin's title. Both are read without a null check on the
        // extras Bundle.
        mURL = getIntent().getExtras().getString(Constants.INTENT_URL);
        final String screenTitle = getIntent().getExtras().getString(Constants.INTENT_SCREEN_TITLE);

        if(TextUtils.isEmpty(screenTitle)){
            setListTitle("Bulletin");
        }else{
            setListTitle(screenTitle);
        }

        isPullToRefreshCall = false;
        setSearhBoxVisible(false);
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitlePlain);

        // Start load data request

        mProgressDialog.show();
        loadData();
        // Concatenates the raw extra, so a missing title logs the bulletin value followed by
        // "null".
        AnalyticTracker.googleAnalyticSharedManager().logEvent(Constants.kLogValueBulletin+screenTitle, Constants.kLogKeyViewed);
    }

    private void loadData() {

        // GET request, cached for a day unless this is a pull-to-refresh
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, isPullToRefreshCall?false:true, Constants.DATABASE_EXPIRY_BULLETIN_BOARD);

        Log.i("UNPD Logs", "mURL : " + mURL);

        httpOperation.setListener(new HTTPOperationListener() {

            @Override
            public void downloadFinished(byte[] data, final HTTPOperation operation) {
                try {
                    JSONArray mainJSONArray = new JSONArray(new String(data));

                    // An empty array makes get(0) throw, so an empty response counts as a failed
                    // download, not as an empty screen.
                    JSONObject mDataObject = (JSONObject)mainJSONArray.get(0);

                    // Clearing comes after the parse of the array succeeds, so an unparsable body
                    // keeps the earlier rows. A missing "summary" key leaves only the date row.
                    lstDataObjects.clear();

                    lstDataObjects.add(new DataObject("Post Date", UtilMethods.parseDateToString(mDataObject.getString("post_date"))));
                    lstDataObjects.add(new DataObject("Summary",mDataObject.getString("summary")));
                    downloadFailed = false;

                }catch(Exception e){
                    Log.e("UNPD Logs",getClass()+"Error "+e.getMessage());
                    e.printStackTrace();
                    // Parse failures are also sent to analytics with the exception message. Server
                    // failures in downloadFailed below are only logged locally.
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: "+e.getMessage());
                    downloadFailed = true;
                }

                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // Without a network the user gets the network error dialog and the list is not
                // touched. Any other failure falls through to displayData with downloadFailed set.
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
                            UtilMethods.showNetworkErrorDialog(BulletinDetails.this);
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

    private void displayData(){
        // Dialog and list calls must run on the UI thread, so the work is posted to the main
        // looper. On failure the list is still reset with lstDataObjects, which may hold rows from
        // an earlier successful load.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downloadFailed) {
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }

                // Only one indicator is active at a time: the refresh indicator for a
                // pull-to-refresh, otherwise the progress dialog, which is dismissed only if still
                // showing.
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                }
                else if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                mPullRefreshListView.setDataObjects(lstDataObjects, BulletinDetails.this);
                httpOperation = null;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Set before loadData so the new request is built as a refresh rather than a cache-allowed
        // load.
        isPullToRefreshCall = true;
        loadData();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing beyond logging when no request is pending, since httpOperation is nulled
        // once a result has been displayed.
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
        // Only a pending pull-to-refresh is cancelled. The flag is then cleared whether or not
        // anything was cancelled.
        if(isPullToRefreshCall) {
            if (httpOperation != null) {
                httpOperation.cancel();
                httpOperation.setListener(null);
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled),
                        Toast.LENGTH_SHORT).show();
            }
        }
        isPullToRefreshCall = false;
    }

    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {

    }

    @Override
    public void onPullFromBottom() {
    }
}
