/*
 * Loads one tender's detail as JSON by its nid and shows it as label/value rows. onCreate builds
 * the url from the nid extra, shows the progress dialog and calls loadData, which queues an
 * HTTPOperation on the shared OperationQueue. The operation's listener fills lstDataObjects and
 * hands off to displayData, which does the dialog and list work on the main thread.
 * isPullToRefreshCall, set by onRefresh before loadData, decides whether the spinner or the
 * refresh indicator is ended, and httpOperation holds the pending request so onCancel can cancel
 * it.
 */
package org.UN.PD.MobileApp.business_opportunites;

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
import org.UN.PD.MobileApp.utils.CommonListBusinessTenderDetailActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one tender of the events calendar, loaded by nid from the intent extras and
 * shown as label/value rows.
 */
public class TenderEventDetailMainActivity extends CommonListBusinessTenderDetailActivity {
    private HTTPOperation httpOperation;
    /**
     * True only from onRefresh until the result is shown; it is also passed, negated, as the third
     * argument of each new HTTPOperation.
     */
    private boolean isPullToRefreshCall = false;
    private String mURL;
    private ArrayList<GenericDataObject> lstDataObjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The nid extra is appended as is to the detail url, so each tender has its own url.
        mURL = Constants.URL_CALENDAR_TENDER_DETAIL + extras.getString("nid");
        String title = extras.getString("title");
        setListTitle(title);
        setSearhBoxVisible(false);
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitlePlain);
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
        AnalyticTracker.googleAnalyticSharedManager().logEvent(Constants.kLogValueTender + title, Constants.kLogKeyViewed);
        // A tender has no e-mail or calendar action, so the share header stays hidden.
        setShowMenuHeader(false);
        loadData();
    }

    private void loadData() {
        // A first load passes true for the third argument and a pull-to-refresh passes false; the
        // last argument is the tender expiry.
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_TENDER);
        Log.i("UNPD Logs", "mURL : " + mURL);
        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] receivedData, HTTPOperation operation) {
                try {
                    // Only the first object of the top-level array is read. A parse failure here
                    // lands in the outer catch before clear runs, so the rows from an earlier load
                    // stay in the list.
                    JSONObject obj = new JSONArray(new String(receivedData)).getJSONObject(0);
                    lstDataObjects.clear();
                    // Rows are added only for non-empty fields, in the order of the labels.
                    String[] keys = {"title", "reference_no", "start_date", "end_date", "country", "remarks"};
                    String[] labels = {"Title", "Reference No.", "Start Date", "End Date", "Country", "Remarks"};
                    for (int i = 0; i < keys.length; i++) {
                        String value;
                        // A missing or bad field only blanks its own row.
                        try {
                            value = obj.getString(keys[i]);
                            // Indices 2 and 3 are start_date and end_date, so any reordering of
                            // keys must keep this check in step; for example, i = 2 reads
                            // start_date and reformats it.
                            if (i == 2 || i == 3) value = UtilMethods.parseDateToString(value);
                            if (Utils.checkStringNull(value)) value = "";
                        } catch (Exception e) {
                            value = "";
                        }
                        if (!value.equalsIgnoreCase("")) lstDataObjects.add(new DataObject(labels[i], value));
                    }
                } catch (JSONException e) {
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
                }
                // This is also reached after a JSON error, so a bad response shows the current
                // rows rather than the failure message.
                downloadFailed = false;
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
                // Without a network the list is left untouched and only the network dialog is
                // shown; any other failure goes through displayData with downloadFailed set.
                if (operation.isNetworkNotAvailable()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) mProgressDialog.dismiss();
                            if (isPullToRefreshCall) refreshCompleted();
                            isPullToRefreshCall = false;
                            httpOperation = null;
                            UtilMethods.showNetworkErrorDialog(TenderEventDetailMainActivity.this);
                        }
                    });
                } else {
                    downloadFailed = true;
                    displayData();
                }
            }
        });
        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
    }

    private void displayData() {
        // Dialogs and the list view must be changed on the main thread, so all of this work is
        // posted to the main looper.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // On failure the spinner is dismissed and the failure message is shown, but the
                // code below still runs: it ends a refresh and reshows lstDataObjects as they
                // stand.
                if (downloadFailed) { mProgressDialog.dismiss(); showDownloadFailed(); }
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                } else if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mPullRefreshListView.setDataObjects(lstDataObjects, TenderEventDetailMainActivity.this);
                // Cleared so that a later onCancel finds no pending request.
                httpOperation = null;
            }
        });
    }

    @Override
    public void onPullFromBottom() {}
    @Override
    public void onRefresh() {
        // Set before loadData so that the new operation and its callbacks see it.
        isPullToRefreshCall = true;
        loadData();
    }
    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {}
    @Override
    public void onCancel(DialogInterface dialog) {
        if (httpOperation != null) httpOperation.cancel();
        // The toast is shown even when no request was pending.
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Passing zero for both turns off the transition animation.
        overridePendingTransition(0, 0);
    }
}
