/*
 * Fetches a list of years as a JSON array of strings from a web service, shows them as a list, and
 * opens a details screen for the year the user taps. loadYears builds a GET request, attaches a
 * listener and queues it; the listener fills lstdata and then calls displayData, which posts the
 * view updates to the main thread. The isPullToRefreshCall flag and the httpOperation field are
 * state shared by these steps. onRefresh sets the flag before loading, and it is cleared once the
 * refresh ends. httpOperation is set to null when a request finishes, so cancelling only acts on a
 * request that is still running.
 */
package org.UN.PD.MobileApp.statistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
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

public class CommodityYearsActivity extends CommonListActivity {

    /**
     * One DataObject per year string, cleared and refilled on each parsed response; the same list
     * is passed to the list view.
     */
    public ArrayList<GenericDataObject> lstdata;
    /**
     * True only while a load started by a pull is running; it decides whether the progress dialog
     * is shown and whether refreshCompleted must be called.
     */
    private boolean isPullToRefreshCall;
    /**
     * The request in flight, or null once displayData or the no-network path has run; onCancel
     * checks for null before cancelling.
     */
    private HTTPOperation httpOperation;

    public CommodityYearsActivity() {
        super();
        this.lstdata = new ArrayList<GenericDataObject>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListTitle("Procurement By Commodity");
        setSearhBoxVisible(false);
        // The flag still holds its default false here, so this first load shows the progress
        // dialog.
        loadYears();
    }

    private void loadYears() {
        String url = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getMajorCommodityYears";

        // cache lifetime of 30 days, in seconds
        httpOperation = new HTTPOperation(url, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_PROCUREMENT_COMMODITY);
        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] data, HTTPOperation operation) {
                try {
                    String response = new String(data);
                    // The response must be a top-level JSON array read element by element as
                    // strings, so ["2019","2020"] yields two rows titled 2019 and 2020, each with
                    // an empty second field.
                    JSONArray arr = new JSONArray(response);
                    lstdata.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        DataObject obj = new DataObject(arr.getString(i), "");
                        lstdata.add(obj);
                    }
                    downloadFailed = false;
                } catch (Exception ex) {
                    downloadFailed = true;
                    Log.e("UNPD Logs", getClass() + "Exception " + ex.getMessage());
                    ex.printStackTrace();
                }
                // A parse error counts as a failed download; the list shows whatever entries were
                // added before it, or stays empty.
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // Without a network, the same cleanup is done on the main thread and a network
                // error dialog is shown instead of the generic failure; the early return skips
                // displayData.
                if (operation.isNetworkNotAvailable()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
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
                            UtilMethods.showNetworkErrorDialog(CommodityYearsActivity.this);
                        }
                    });
                    return;
                }

                Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
                downloadFailed = true;
                displayData();
            }

        });
        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
        // The progress dialog is shown only for loads not started by a pull.
        if (!isPullToRefreshCall) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public void displayData() {
        // All view work is posted to the main looper, so the listener callbacks can call this from
        // any thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downloadFailed) {
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The list is rebound even after a failure, showing whatever lstdata holds at that
                // point.
                mPullRefreshListView.setDataObjects(lstdata, CommodityYearsActivity.this);
                mPullRefreshListView.invalidate();
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                }
                httpOperation = null;
            }
        });
    }

    @Override
    public void onPullFromBottom() {
    }

    @Override
    public void onRefresh() {
        // Setting the flag first makes loadYears skip the dialog and changes the third argument
        // passed to HTTPOperation.
        isPullToRefreshCall = true;
        loadYears();
    }

    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {
        // Stops only a pull-started request, without a toast, before leaving this screen.
        cancelOperaions(false);
        Intent Intent = new Intent(CommodityYearsActivity.this,
                CommodityDetailsActivity.class);

        Intent.putExtra("year", dataObject.getTitle());
        // Both static selection fields are reset to 0 before the details screen starts.
        CommodityDetailsActivity.lastItemSeleced = 0;
        CommodityDetailsActivity.currentSelection = 0;
        startActivity(Intent);
        AnalyticTracker.googleAnalyticSharedManager().logEvent("Procurement By Commodity (" + dataObject.getTitle(), "Visited");

    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancels the live request and detaches its listener, so no late callback updates the
        // list; if nothing is in flight, it only logs.
        Log.d("UNPD Logs", "Cancelled Request");
        if (httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On back, a pull-started request is cancelled and a short toast is shown.
        cancelOperaions(true);
    }

    private void cancelOperaions(boolean showToast) {
        // refreshCompleted is called here because the listener is detached, so displayData will
        // never run to end the refresh.
        if (isPullToRefreshCall && httpOperation != null) {
            httpOperation.cancel();
            httpOperation.setListener(null);
            refreshCompleted();
            if (showToast) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
