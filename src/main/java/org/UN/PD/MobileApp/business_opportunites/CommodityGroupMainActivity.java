/*
 * Shows the elements of one expression-of-interest group, fetched from a web service, and lets the
 * user step to the previous or next group in the shared sorted title list without going back.
 * onCreate resolves the group from the intent position against DataManager's title list and
 * title-to-id map. loadData then queues a GET whose listener parses a JSON array into
 * CommodityGroupObject rows and hands off to displayData, which updates the list on the main
 * looper. The prev and next buttons change position, re-derive the title and id, and call loadData
 * again; pull-to-refresh takes the same path with isPullToRefreshCall set.
 */
package org.UN.PD.MobileApp.business_opportunites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.business_opportunites.object.CommodityGroupObject;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.CustomSharedPreference;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets mProgressDialog, mPullRefreshListView, downloadFailed and the refresh callbacks from
 * CommonListActivity, since none is declared here; this class supplies the loading, parsing and
 * group navigation.
 */
public class CommodityGroupMainActivity extends CommonListActivity {
    private ImageView button_next;
    private ImageView button_prev;

    /**
     * True only while a pull-to-refresh load is in flight. It makes loadData pass false instead of
     * true as HTTPOperation's third argument, and makes the result handlers call refreshCompleted
     * instead of only dismissing the progress dialog. Each result path resets it to false.
     */
    private boolean isPullToRefreshCall = false;
    /**
     * The request in flight, or null once a result has been handled; onCancel cancels it only when
     * non-null.
     */
    private HTTPOperation httpOperation;

    /**
     * Sent as the tid query parameter; starts as the intent extra and is replaced by the map
     * lookup for the title at position.
     */
    private String eoi_id;
    private String eoi_title = "";
    /**
     * Rows of the current group; cleared and refilled on each response, and the same list instance
     * is handed to the list view each time.
     */
    private ArrayList<GenericDataObject> commodityGroupList = new ArrayList<GenericDataObject>();
    /**
     * Index into DataManager.expressionInterest of the group shown; the prev and next handlers
     * keep it between 0 and size minus 1.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null, so this screen has to be started with the eoi_id and
        // position extras, as the list screen does.
        eoi_id = getIntent().getExtras().getString("eoi_id");
        Log.e("UNPD Logs", getClass() + "eoi_id get Intent eoi_id " + eoi_id);
        // getInt gives 0 when the extra is absent, so a missing position opens the first group.
        position = getIntent().getExtras().getInt("position");
        Log.e("UNPD Logs", getClass() + "position get Intent position " + position);
        try {
            CustomSharedPreference prefs = new CustomSharedPreference(getApplicationContext());
            // Reloads the list and map from preferences so navigation still works when this screen
            // starts without the list screen having filled DataManager in this process; with
            // nothing saved, DataManager keeps what it holds.
            DataManager.expressionInterest = ((ArrayList<String>) prefs.getObject("exp_interestArrayList", DataManager.expressionInterest));
            DataManager.mMap = (HashMap<String, String>) prefs.getObject("exp_interestHashMap", DataManager.mMap);
            // Title comes from the position and the id from the title, so the id always matches
            // the list entry shown. If the position is not in the list, the exception is logged and
            // the intent id is used with an empty title.
            eoi_title = DataManager.expressionInterest.get(position);
            eoi_id = DataManager.mMap.get(eoi_title);
        } catch (Exception e) {
            Log.e("UNPD Logs", getClass() + "eoi_title get Intent Exception " + e.getMessage());
        }
        // Set before loading so the header shows the title at once; it stays empty if the lookup
        // above failed.
        setListTitle(eoi_title);
        setSearhBoxVisible(true);
        // The prev/next header stays hidden until displayData checks whether the shared list has
        // entries.
        setShowPrevNextHeader(false);
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitle, CustomListView.SearchType.SearchListTitle_Subtitle);
        /*
         * Load Data
		 */
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        loadData();

        button_next = (ImageView) findViewById(R.id.button_next);
        button_prev = (ImageView) findViewById(R.id.button_prev);
        // Must run after both buttons are found, because it changes their enabled state, alpha and
        // visibility.
        setPrevNextButtonEnable(position);
        AnalyticTracker.googleAnalyticSharedManager().logEvent(eoi_title, "Visited");
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last index the press only shows a toast. Otherwise the title and id come
                // from the shared list and map at the new index before loading: position 2 of 5
                // becomes 3 and loads the id mapped to the fourth title.
                if (position == DataManager.sharedManager().expressionInterest.size() - 1) {
                    Toast.makeText(getApplicationContext(), "Next End", Toast.LENGTH_SHORT).show();
                } else {
                    position++;
                    eoi_title = DataManager.sharedManager().expressionInterest.get(position);
                    eoi_id = DataManager.sharedManager().mMap.get(eoi_title);
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    loadData();
                }
                // Runs after every press, even at an end, so the buttons match the current
                // position.
                setPrevNextButtonEnable(position);
            }
        });
        button_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("UNPD Logs", getClass() + "I pressed prev " + position);
                // Mirrors the next button: at index 0 only a toast shows, otherwise the index
                // moves down by one and the group there is loaded.
                if (position == 0) {
                    Toast.makeText(getApplicationContext(), "Prev End",
                            Toast.LENGTH_SHORT).show();
                } else {
                    position--;
                    eoi_title = DataManager.sharedManager().expressionInterest.get(position);
                    eoi_id = DataManager.sharedManager().mMap.get(eoi_title);
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    loadData();
                }
                setPrevNextButtonEnable(position);
            }
        });

    }

    /**
     * Disables and dims to half alpha whichever button would leave the list. With one entry the
     * index is both 0 and the last, so the first branch runs and both buttons are hidden
     * afterwards. An AlphaAnimation from a value to itself with fillAfter keeps that alpha once it
     * ends.
     */
    private void setPrevNextButtonEnable(int position) {
        if (position == 0) {
            button_prev.setEnabled(false);
            AlphaAnimation buttonClick = new AlphaAnimation(0.5F, 0.5F);
            buttonClick.setDuration(0);
            buttonClick.setFillAfter(true);
            button_prev.startAnimation(buttonClick);

            button_next.setEnabled(true);
            buttonClick = new AlphaAnimation(1.0F, 1.0F);
            button_next.startAnimation(buttonClick);
        } else if (position == DataManager.sharedManager().expressionInterest.size() - 1) {
            button_next.setEnabled(false);
            AlphaAnimation buttonClick = new AlphaAnimation(0.5F, 0.5F);
            buttonClick.setDuration(0);
            buttonClick.setFillAfter(true);
            button_next.startAnimation(buttonClick);

            AlphaAnimation buttonClick2 = new AlphaAnimation(1.0F, 1.0F);
            button_prev.startAnimation(buttonClick2);
            button_prev.setEnabled(true);

        } else {
            button_prev.setEnabled(true);
            button_next.setEnabled(true);

            AlphaAnimation buttonClick;
            buttonClick = new AlphaAnimation(1.0F, 1.0F);
            buttonClick.setDuration(0);
            buttonClick.setFillAfter(true);
            button_next.startAnimation(buttonClick);
            button_prev.startAnimation(buttonClick);
        }

        // Visibility is decided apart from enabling: with a single group there is nowhere to step,
        // so both buttons leave the layout.
        if (DataManager.sharedManager().expressionInterest.size() == 1) {
            button_next.setVisibility(View.GONE);
            button_prev.setVisibility(View.GONE);
        } else {
            button_next.setVisibility(View.VISIBLE);
            button_prev.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request from the current eoi_id, so callers must update eoi_id first. Both
     * listener callbacks post their view work to the main looper.
     */
    private void loadData() {
        final String mURL = "https://procurement.example/ws/eoi/getEOIElementMetaData?tid=" + eoi_id;
        // The third argument is false on pull-to-refresh and true otherwise.
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, (!isPullToRefreshCall), 2.592E06);
        Log.v("UNPD Logs", getClass() + "mURL : " + mURL);
        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] responseBody, HTTPOperation operation) {
                Log.v("UNPD Logs", getClass() + " downloadFinish " + operation.getResponseCode());
                try {

                    // Cleared before parsing, so a response that fails partway leaves only the
                    // rows parsed before the error.
                    commodityGroupList.clear();
                    JSONArray eoiArray = new JSONArray(new String(responseBody));
                    for (int i = 0; i < eoiArray.length(); i++) {
                        JSONObject jsonObj = eoiArray.getJSONObject(i);

                        String nid;
                        String eoi_no;
                        String title;
                        String end_date;

                        // Each field is read on its own, so a missing key empties that field alone
                        // instead of dropping the row; these inner catches keep such errors from
                        // reaching the outer JSONException handler.
                        try {
                            nid = jsonObj.getString("nid");
                        } catch (Exception e) {
                            nid = "";
                        }

                        try {
                            eoi_no = jsonObj.getString("eoi_no");
                        } catch (Exception e) {
                            eoi_no = "";
                        }

                        try {
                            title = jsonObj.getString("title");
                        } catch (Exception e) {
                            title = "";
                        }

                        try {
                            end_date = jsonObj.getString("end_date");
                        } catch (Exception e) {
                            end_date = "";
                        }
                        // The constructor takes nid, title, eoi_no, end_date, an order that
                        // differs from the order the fields are read above.
                        CommodityGroupObject obj = new CommodityGroupObject(nid, title, eoi_no, end_date);
                        Log.v("UNPD Logs", getClass() + " str " + obj);
                        commodityGroupList.add(obj);
                    }
                    downloadFailed = false;
                } catch (JSONException e) {
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
                    e.printStackTrace();
                    // A JSON error shows the download-failed dialog over whatever parsed.
                    downloadFailed = true;
                }
                // Runs for both outcomes; displayData reads downloadFailed to decide on the
                // failure dialog.
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // With no network the handler resets its state itself and returns, so displayData
                // does not run and the list keeps its earlier rows.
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
                            UtilMethods.showNetworkErrorDialog(CommodityGroupMainActivity.this);
                        }
                    });
                    return;
                }
                // Any other failure goes through displayData with downloadFailed set, so the rows
                // left in commodityGroupList are shown again under the failure dialog.
                Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
                downloadFailed = true;
                displayData();
            }
        });

        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
    }

    /**
     * Posts to the main looper because it touches views and is called from the download callbacks.
     * On failure the progress dialog is dismissed and the failure dialog shown, and the list is
     * then still refreshed from commodityGroupList.
     */
    private void displayData() {
        new Handler(getMainLooper()).post
                (new Runnable() {
                    public void run() {
                        if (downloadFailed) {
                            mProgressDialog.dismiss();
                            showDownloadFailed();
                        }
                        // A pull-to-refresh completes the list's refresh indicator; any other load
                        // dismisses the progress dialog shown by onCreate or by the buttons.
                        if (isPullToRefreshCall) {
                            refreshCompleted();
                            isPullToRefreshCall = false;
                        } else {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                        setListTitle(eoi_title);
                        // Cleared so a later onCancel does not cancel a finished request.
                        httpOperation = null;
                        // The header appears whenever the shared title list is non-empty.
                        if (DataManager.sharedManager().expressionInterest.size() > 0) {
                            setShowPrevNextHeader(true);
                        } else {
                            setShowPrevNextHeader(false);
                        }
                        mPullRefreshListView.setDataObjects(commodityGroupList, CommodityGroupMainActivity.this);
                    }
                });
    }


    @Override
    public void listItemClicked(GenericDataObject dataObject, int callingId) {
        // The cast holds because only CommodityGroupObject instances are added to
        // commodityGroupList. The detail screen gets eoi_no as its title extra, not the row title.
        CommodityGroupObject groupEntry = (CommodityGroupObject) dataObject;
        Intent mIntentCommodityDetail = new Intent(this, CommodityDetailMainActivity.class);
        mIntentCommodityDetail.putExtra("commodity_nid", groupEntry.getNid());
        mIntentCommodityDetail.putExtra("commodity_title", groupEntry.getEoi_no());
        Log.v("UNPD Logs", getClass() + " Clicked eoi  " + groupEntry.getNid());
        startActivity(mIntentCommodityDetail);
    }

    @Override
    public void onRefresh() {
        // Set before loadData so both the request and the result handlers see the refresh case.
        isPullToRefreshCall = true;
        loadData();
    }

    @Override
    public void onPullFromBottom() {

    }

    /**
     * Called when the progress dialog is cancelled; a pending request is cancelled, and the toast
     * shows either way.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.v("UNPD Logs", getClass() + "Cancelled Request");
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
}
