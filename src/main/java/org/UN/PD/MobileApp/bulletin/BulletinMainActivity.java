/*
 * Lists bulletins from the fixed Constants.URL_BULLETIN_BOARD and opens BulletinDetails for the
 * tapped one. loadData queues a GET HTTPOperation whose listener turns each array element into a
 * BullentinObject. displayData then closes the active indicator on the main looper and hands the
 * list to the view. A tap first quietly cancels any pending refresh, then starts the detail screen
 * with the detail base address plus the bulletin's nid, and the title as the screen title. A back
 * press cancels a pending refresh with a toast.
 */
package org.UN.PD.MobileApp.bulletin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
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

public class BulletinMainActivity extends CommonListActivity {

    private HTTPOperation httpOperation;
    private boolean isPullToRefreshCall;
    /**
     * Replaced wholesale on each successful parse. An empty response array gives an empty list,
     * not a failure.
     */
    private ArrayList<GenericDataObject> lstBulletinObject = new ArrayList<GenericDataObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListTitle("Bulletins");
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitle);
        isPullToRefreshCall = false;
        // Start load data request
        mProgressDialog.show();
        loadData();
    }

    private void loadData() {

        // GET request, cached for a day unless this is a pull-to-refresh
        httpOperation = new HTTPOperation(Constants.URL_BULLETIN_BOARD, HTTPOperation.HTTP_GET, isPullToRefreshCall?false:true, Constants.DATABASE_EXPIRY_BULLETIN_BOARD);

        Log.i("UNPD Logs", "mURL : " + Constants.URL_BULLETIN_BOARD);

        httpOperation.setListener(new HTTPOperationListener() {

            @Override
            public void downloadFinished(byte[] data, final HTTPOperation operation) {
                try {
                    Log.i("UNPD Logs","Respone Data: "+ new String(data));
                    JSONArray mainJSONArray = new JSONArray(new String(data));

                    lstBulletinObject.clear();

                    // Any element lacking "nid", "title" or "post_date" makes getString throw
                    // mid-loop. The objects added before it stay in the list, downloadFailed is
                    // set, and displayData still shows them under the failure message.
                    for(int i = 0;i < mainJSONArray.length();i++){
                        JSONObject mDataObject = mainJSONArray.getJSONObject(i);
                        BullentinObject object = new BullentinObject();
                        object.setNid(mDataObject.getString("nid"));
                        object.setTitle(mDataObject.getString("title"));
                        // The date is formatted here, so the list subtitle shows
                        // UtilMethods.parseDateToString output, not the raw server value.
                        object.setPost_date(UtilMethods.parseDateToString(mDataObject.getString("post_date")));
                        lstBulletinObject.add(object);
                    }
                    downloadFailed = false;

                }catch(Exception e){
                    Log.e("UNPD Logs",getClass()+"Error "+e.getMessage());
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: "+e.getMessage());
                    e.printStackTrace();
                    downloadFailed = true;
                }
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // No network shows the network error dialog and leaves the list as it was. Other
                // failures go to displayData with downloadFailed set.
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
                            UtilMethods.showNetworkErrorDialog(BulletinMainActivity.this);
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
        // Posted to the main looper because the listener callbacks call this and it touches the
        // dialog and the list view.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downloadFailed) {
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }

                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                }
                else if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                mPullRefreshListView.setDataObjects(lstBulletinObject, BulletinMainActivity.this);
                httpOperation = null;
            }
        });
    }

    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {
        // Passing false cancels a pending refresh without a toast before leaving the screen.
        cancelOperations(false);
        // The cast holds because loadData only ever adds BullentinObject items to the list.
        BullentinObject object = (BullentinObject) dataObject;
        Log.v("UNPD Logs", "Clicked " + object);
        Intent mIntentBulletinDeail = new Intent(this,BulletinDetails.class);
        // For example, a bulletin with nid "42" opens the detail base address with "42" appended.
        mIntentBulletinDeail.putExtra(Constants.INTENT_URL,Constants.URL_BULLETIN_BOARD_DETAIL+object.getNid());
        mIntentBulletinDeail.putExtra(Constants.INTENT_SCREEN_TITLE,object.getTitle());
        startActivity(mIntentBulletinDeail);
    }

    @Override
    public void onPullFromBottom() {
    }

    @Override
    public void onRefresh() {
        // Set before loadData so the new request is built as a refresh instead of a cache-allowed
        // initial load.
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
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed and passes true, so a cancelled refresh is announced with
        // a short toast.
        cancelOperations(true);
    }

    /**
     * Acts only while a pull-to-refresh request is pending. It cancels the request, removes the
     * listener and calls refreshCompleted directly to close the indicator for that request.
     */
    private void cancelOperations(boolean showToast) {
        if (isPullToRefreshCall) {
            if (httpOperation != null) {
                httpOperation.cancel();
                httpOperation.setListener(null);
                refreshCompleted();
                if (showToast) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Cleared in every case so the next loadData, after returning from the detail screen, is
        // built as a cache-allowed request.
        isPullToRefreshCall = false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart runs each time the screen becomes visible, including on return from
        // BulletinDetails, so the view event is logged on every return.
        AnalyticTracker.googleAnalyticSharedManager().logEvent(Constants.kLogValueBulletin, Constants.kLogKeyViewed);
    }
}
