/*
 * Fetches the expression-of-interest groups as a JSON object of id-to-title pairs, sorts the
 * titles and keeps them, with a title-to-id map, in DataManager and in shared preferences for the
 * group screen to navigate with. loadData queues the GET, and its listener parses and publishes
 * the data. displayData then rebuilds the rows on the main looper from
 * DataManager.expressionInterest. Tapping a row passes the chosen title's id and its index in the
 * sorted list to CommodityGroupMainActivity, and pull-to-refresh reuses the same path.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.CustomSharedPreference;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionOfInterestMainActivity extends CommonListActivity {
    private HTTPOperation httpOperation;
    /**
     * Set only by onRefresh and cleared by the result handlers. It makes HTTPOperation get false
     * as its third argument and makes the handlers call refreshCompleted rather than only
     * dismissing the progress dialog.
     */
    private boolean isPullToRefreshCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListTitle(getResources().getString(R.string.express_of_interest_title));
        setSearhBoxVisible(true);

        // Installs a VM policy built with no checks enabled, replacing any VM policy set earlier
        // in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Rows carry only a title, and search matches on the title.
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleOnly, CustomListView.SearchType.SearchListTitleOnly);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        loadData();
    }

    private void loadData() {
        final String mURL = "https://procurement.example/ws/eoi/getEOICommodityGroups";
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, (!isPullToRefreshCall), Constants.DATABASE_EXPIRY_EOI);
        Log.i("UNPD Logs", getClass() + "mURL : " + mURL);
        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] responseBody, HTTPOperation operation) {
                try {
                    Log.v("UNPD Logs", getClass() + " downloadFinish " + operation.getResponseCode());
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Each key is a group id and its value the title shown: {"12":"Food"} gives
                    // the map Food to 12 and the titles [Food].
                    Iterator<String> iter = jsonObject.keys();

                    // Both structures are filled anew and replace the shared ones only once complete,
                    // so a malformed response keeps the old data and a row tapped meanwhile reads a
                    // whole list. Two ids with the same title leave one map entry but two list entries.
                    ArrayList<String> titles = new ArrayList<String>();
                    HashMap<String, String> map = new HashMap<String, String>();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jsonObject.getString(key);
                        map.put(value, key);
                        titles.add(jsonObject.getString(key));
                    }
                    // Sorting fixes the order that prev and next follow in the group screen, and
                    // the position sent with a tap indexes this sorted list.
                    Collections.sort(titles);
                    DataManager.mMap = map;
                    DataManager.expressionInterest = titles;
                    // Saved so the group screen can reload both structures from preferences; the
                    // keys must match the ones it reads.
                    CustomSharedPreference prefs = new CustomSharedPreference(getApplicationContext());
                    prefs.putObject("exp_interestArrayList", DataManager.expressionInterest);
                    prefs.putObject("exp_interestHashMap", DataManager.mMap);
                    prefs.commit();
                    downloadFailed = false;
                } catch (JSONException e) {
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
                    e.printStackTrace();
                    // A malformed body shows the download-failed dialog over the old rows.
                    downloadFailed = true;
                }
                // Runs for both outcomes; displayData reads downloadFailed to decide on the
                // failure dialog.
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // Returns without calling displayData, so the rows already shown stay as they are.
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
                            UtilMethods.showNetworkErrorDialog(ExpressionOfInterestMainActivity.this);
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
    }

    /**
     * Rebuilds rows from DataManager.expressionInterest, not from the response. After any failure
     * the last published titles are shown again, and with nothing published yet the list has no
     * rows.
     */
    private void displayData() {
        new Handler(getMainLooper()).post
                (new Runnable() {
                    public void run() {
                        if (downloadFailed) {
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
                            mProgressDialog.dismiss();
                        }
                        httpOperation = null;
                        // Each row gets its title and an empty subtitle.
                        ArrayList<GenericDataObject> objects = new ArrayList<>();
                        for (int i = 0; i < DataManager.expressionInterest.size(); i++) {
                            objects.add(new DataObject(DataManager.expressionInterest.get(i), ""));
                        }
                        mPullRefreshListView.setDataObjects(objects, ExpressionOfInterestMainActivity.this);
                    }
                });
    }

    @Override
    public void listItemClicked(GenericDataObject dataObject, int callingId) {
        // The id is looked up in the map by row title. The position is the last index whose title
        // equals it ignoring case, or 0 if none match: with titles [Food, IT, Works] a tap on IT
        // sends position 1.
        Intent mIntentEOIDetail = new Intent(this, CommodityGroupMainActivity.class);
        String eoi_id = DataManager.mMap.get(dataObject.getTitle());
        int position = 0;
        Log.v("UNPD Logs", getClass() + " listItemClicked 123 " + DataManager.expressionInterest.size());
        Log.v("UNPD Logs", getClass() + " listItemClicked 123 " + eoi_id);
        for (int i = 0; i < DataManager.expressionInterest.size(); i++) {
            String temp = DataManager.expressionInterest.get(i);
            if (dataObject.getTitle().equalsIgnoreCase(temp)) {
                position = i;
                Log.v("UNPD Logs", getClass() + " listItemClicked 123 equal pos " + position);
            }
        }
        Log.v("UNPD Logs", getClass() + " listItemClicked 123 pos " + position);
        mIntentEOIDetail.putExtra("eoi_id", eoi_id);
        mIntentEOIDetail.putExtra("position", position);
        startActivity(mIntentEOIDetail);
    }

    @Override
    public void onRefresh() {
        // Re-fetches the whole list; the flag makes the handlers end the refresh gesture rather
        // than the progress dialog.
        isPullToRefreshCall = true;
        loadData();
    }

    @Override
    public void onPullFromBottom() {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", getClass() + "Cancelled Request");
        if (httpOperation != null) {
            this.httpOperation.cancel();
        }
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero for both animations suppresses the transition when this screen returns to the
        // front.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a visit each time the screen becomes visible, including on return from the group
        // screen.
        AnalyticTracker.googleAnalyticSharedManager().logVisit("Expression of Interest");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
