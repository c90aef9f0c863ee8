/*
 * Shows a searchable, pull-to-refresh list of requests for information fetched from a fixed
 * web-service URL. onCreate shows the progress dialog and calls loadData, which queues an HTTP GET
 * whose listener parses the JSON array into CommodityGroupObject rows in requestInfoList.
 * Successful loads and failures other than a network outage both end in displayData, which posts
 * to the main thread to close the dialog or refresh indicator and rebind the list. A network
 * outage instead shows a network error dialog and leaves the list as it was. httpOperation holds
 * the pending request and is cleared when it completes, so onCancel can stop a request still in
 * flight; tapping a row opens the detail screen for that entry's nid.
 */
package org.UN.PD.MobileApp.business_opportunites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.business_opportunites.object.CommodityGroupObject;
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
import org.json.JSONException;
import org.json.JSONObject;

public class RequestOfInformationMainActivity extends CommonListActivity {
    private HTTPOperation httpOperation;
    private String rfi_id;
    /**
     * Set by onRefresh and cleared when a load finishes or the network is missing; it picks the
     * third HTTPOperation argument and whether displayData ends the refresh indicator or dismisses
     * the progress dialog.
     */
    private boolean isPullToRefreshCall = false;
    /**
     * Reused across loads: downloadFinished clears it before parsing, so a refresh replaces rows
     * instead of appending, while a failed download leaves the previous rows for displayData to
     * show again.
     */
    private ArrayList<GenericDataObject> requestInfoList = new ArrayList<>();
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setListTitle(getResources().getString(R.string.request_information_title));
        this.setSearhBoxVisible(true);
        setShowPrevNextHeader(false);
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);

        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitle,
                CustomListView.SearchType.SearchListTitle_Subtitle);
        // Guarded so a dialog already on screen is not shown a second time.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        loadData();
    }

    private void loadData() {
        // Always requests page 1; onPullFromBottom loads no further pages.
        String mURL = "https://www.un.org/Depts/ptd/unpd-ws/rfi/getRFIElementMetaData?page=1";
        // A pull-to-refresh call passes false for the third argument, while the initial load
        // passes true.
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_RFI);
        Log.i("UNPD Logs", "mURL : " + mURL);
        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(final byte[] data, HTTPOperation operation) {
                Log.e("UNPD Logs", getClass() + " downloadFinish " + operation.getResponseCode());

                try {
                    requestInfoList.clear();
                    JSONArray jsonArray = new JSONArray(new String(data));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String nid = null, rfi_no = null, title = null, end_date = null;
                        // Each key is read on its own, so a missing key becomes an empty string
                        // without dropping the rest of the entry; getString throws for a missing
                        // key.
                        try {
                            nid = jsonObject.getString("nid");
                        } catch (Exception e) {
                            nid = "";
                        }
                        try {
                            rfi_no = jsonObject.getString("rfi_no");
                        } catch (Exception e) {
                            rfi_no = "";
                        }
                        try {
                            title = jsonObject.getString("title");
                        } catch (Exception e) {
                            title = "";
                        }
                        try {
                            end_date = jsonObject.getString("end_date");

                        } catch (Exception e) {
                            end_date = "";
                        }
                        // Constructor order is (nid, title, eoi_no, end_date), so rfi_no is stored
                        // as eoi_no and starts each row's title line.
                        CommodityGroupObject object = new CommodityGroupObject(nid, title, rfi_no, end_date);
                        Log.v("UNPD Logs", getClass() + " str " + object);
                        requestInfoList.add(object);
                    }
                    // downloadFailed is the inherited flag that displayData reads on the main
                    // thread; resetting it here clears a failure left by an earlier load.
                    downloadFailed = false;
                } catch (JSONException e) {
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
                    e.printStackTrace();
                    // A malformed body shows the download-failed dialog over the entries read so far.
                    downloadFailed = true;
                }
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // A missing network skips displayData entirely, so the list keeps what it last
                // showed and no download-failed dialog appears.
                if (operation.isNetworkNotAvailable()) {
                    // Posted to the main looper so the dialog and refresh indicator are handled on
                    // the main thread whichever thread delivers the callback.
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            if (isPullToRefreshCall) {
                                refreshCompleted();
                            }
                            isPullToRefreshCall = false;
                            httpOperation = null;

                            UtilMethods.showNetworkErrorDialog(RequestOfInformationMainActivity.this);
                        }
                    });
                } else {
                    Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
                    // Any other failure goes through displayData with the flag set, which rebinds
                    // requestInfoList unchanged from the previous load.
                    downloadFailed = true;
                    displayData();
                }
            }
        });
        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
    }

    private void displayData() {
        // All view changes are posted to the main looper, since displayData is only called from
        // the download callbacks.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downloadFailed) {
                    // The dialog is dismissed first so the download-failed message is not covered
                    // by it; the list is still rebound below.
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
                // Clearing the reference leaves a later dialog cancel with no operation to cancel.
                httpOperation = null;
                mPullRefreshListView.setDataObjects(requestInfoList, RequestOfInformationMainActivity.this);


            }
        });

    }

    @Override
    public void listItemClicked(GenericDataObject dataObj, int position) {
        // The cast holds because loadData fills the list only with CommodityGroupObject rows.
        CommodityGroupObject rfiObj = (CommodityGroupObject) dataObj;
        Intent intent = new Intent(RequestOfInformationMainActivity.this, RequestOfInformationDetailMainActivity.class);
        intent.putExtra("rfi_nid", rfiObj.getNid());
        // rfi_title carries the RFI number, which loadData stored as eoi_no, not the entry's title
        // text.
        intent.putExtra("rfi_title", rfiObj.getEoi_no());
        Log.v("UNPD Logs", getClass() + " Clicked eoi  " + rfiObj.getNid());
        startActivity(intent);
    }

    @Override
    public void onPullFromBottom() {

    }

    @Override
    public void onRefresh() {
        // Set before loadData so the new operation gets false as its third argument and
        // displayData ends the refresh instead of dismissing the dialog.
        isPullToRefreshCall = true;
        loadData();

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", "Cancelled Request");
        // Null when no request is pending, since both completion paths clear it.
        if (httpOperation != null) {
            httpOperation.cancel();
        }

        // The toast appears even when there was nothing to cancel.
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero resource ids turn off the transition animation when the screen comes back.
        overridePendingTransition(0, 0);
    }

}
