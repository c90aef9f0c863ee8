/*
 * Shows the details of one business seminar, fetched as JSON by the identifier passed in the
 * launching intent, and lets the user mail those details or add the seminar to the device
 * calendar. onCreate wires the two buttons and starts loadData, which queues an HTTP operation.
 * That operation's listener parses the first array element into string fields and list rows, then
 * calls displayData to update the UI on the main thread. The list, the mail body built by
 * returnEmailBody and the calendar entry in addToCalendar all read those shared string fields, so
 * they reflect whatever the last parsed response set. onRefresh reruns the same load with the
 * pull-to-refresh flag set.
 */
package org.UN.PD.MobileApp.business_opportunites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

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

public class BusinessSeminarEventDetailMainActivity extends CommonListBusinessTenderDetailActivity {
    /**
     * Holds the in-flight request so onCancel and onBackPressed can cancel it. displayData and the
     * no-network path set it back to null once a response has been handled.
     */
    private HTTPOperation httpOperation;
    /**
     * True only while a pull-to-refresh load runs. It decides whether completion calls
     * refreshCompleted or dismisses the progress dialog, and it is passed inverted to
     * HTTPOperation.
     */
    private boolean isPullToRefreshCall = false;
    private String mURL;
    private ArrayList<GenericDataObject> lstDataObjects = new ArrayList<>();
    private String title = "";
    /**
     * Display values parsed from the response, each reset to an empty string when its key is
     * missing, flagged by Utils.checkStringNull, or fails to parse. An empty value leaves its row
     * out of the list and its section out of the mail. The *_original fields keep the raw date
     * text for the calendar, while start_date and end_date hold the reformatted text.
     */
    private String nid = "", country = "", start_date = "", end_date = "", remarks = "", city = "", start_date_original = "", end_date_original = "";
    private ImageView button_email;
    private ImageView button_addCalendar;
    /**
     * Starts true and is cleared only after a response parses; displayData shows the failure
     * dialog while it is true.
     */
    private boolean downloadFailed = true;
    /**
     * Kept for the calendar confirmation dialog, which is built inside an anonymous listener where
     * this would refer to the listener.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with nid and title; without extras, getExtras
        // returns null and this line throws.
        mURL = "https://seminars.example/business_seminar/getBSElementDetailedData?nid=" + extras.getString("nid");
        String bstitle = extras.getString("title");
        setListTitle(getResources().getString(R.string.business_seminar_title));
        setSearhBoxVisible(false);
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitlePlain);
        // The progress dialog stays up until displayData or the no-network handler dismisses it.
        if (!mProgressDialog.isShowing()) mProgressDialog.show();

        String seminar_title_comp = "Business Seminar: "+bstitle;
        // Every creation of this screen logs a visit event named after the seminar title from the
        // intent.
        AnalyticTracker.googleAnalyticSharedManager().logEvent(seminar_title_comp, "Visited");
        button_email = (ImageView)findViewById(R.id.button_email);
        button_addCalendar = (ImageView)findViewById(R.id.button_addcalendar);
        button_email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // country, city, remarks and the date fields stay empty until the download
                // succeeds, so before it the mail has no detail lines.
                String title = "UNPD Business Seminar held in " + country;
                String body = returnEmailBody();
                UtilMethods.sendEmail(BusinessSeminarEventDetailMainActivity.this, title, body);
                String seminar_title_comp = "Business Seminar: "+bstitle;
                AnalyticTracker.googleAnalyticSharedManager().logEvent(seminar_title_comp, "Shared (Mail/Calendar)");
            }
        });

        button_addCalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(BusinessSeminarEventDetailMainActivity.this.getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_title));
                // Adding to the calendar needs a Yes on this non-cancelable confirmation; No only
                // closes the dialog.
                builder.setMessage(BusinessSeminarEventDetailMainActivity.this.getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_message_addCalendar)).setCancelable(false).setPositiveButton(BusinessSeminarEventDetailMainActivity.this.getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BusinessSeminarEventDetailMainActivity.this.addToCalendar();
                    }
                }).setNegativeButton(BusinessSeminarEventDetailMainActivity.this.getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        setShowMenuHeader(false);
        // Started after both buttons are wired; the response arrives on a listener and reaches the
        // UI only through displayData.
        loadData();
    }

    /**
     * Builds an HTML body that only includes sections whose value is non-empty.
     */
    private String returnEmailBody() {
        String body = "Hi, <br><br>Please find below information on the subject Business Seminar as listed on the UNPD Mobile App and Website:</br><br>";
        String country_detail = "";
        String city_detail = "";
        String start_date_detail = "";
        String end_date_detail = "";
        String remarks_detail = "";

        // Comparing with an empty string is just an emptiness test, so each section appears only
        // when its field holds text.
        if(!country.equalsIgnoreCase("")) country_detail = "<br><b>Organised By:</b><br>" + country + "<br>";
        if(!city.equalsIgnoreCase("")) city_detail = "<br><b>Held in:</b><br>" + city + "<br>";
        if(!start_date.equalsIgnoreCase("")) start_date_detail = "<br><b>Start:</b><br>" + start_date + "<br>";
        if(!end_date.equalsIgnoreCase("")) end_date_detail = "<br><b>End:</b><br>" + end_date + "<br>";
        if(!remarks.equalsIgnoreCase("")) remarks_detail = "<br><b>Current Status:</b><br>" + remarks + "<br>";

        // Example: with country set and every other field empty, the result is the greeting
        // followed only by the Organised By section, wrapped in a minimal HTML document.
        body = body + country_detail + city_detail + start_date_detail + end_date_detail + remarks_detail;

        return "<!DOCTYPE html><html><body>" + body + "</body></html>";
    }

    /**
     * Converts the stored raw date strings to epoch milliseconds for the calendar entry; on a parse
     * failure or a missing date the entry is not added and the user is told so.
     */
    public void addToCalendar(){
        try {
            Date begin = new Date();
            Date end = new Date();
            begin = UtilMethods.parseDateToDate(this.start_date_original);
            end = UtilMethods.parseDateToDate(this.end_date_original);
            // getTime gives milliseconds since the epoch, the unit passed on to
            // UtilMethods.addToCalendar for both start and end.
            long startTime = begin.getTime();
            long endTime = end.getTime();
            // Uses the nid read from the response, not the one from the intent extras.
            UtilMethods.addToCalendar(BusinessSeminarEventDetailMainActivity.this, "UNPD Business Seminar held in " + country + " - status: " + remarks, "", "", startTime, endTime, true, this.nid);
            String seminar_title_comp = "Business Seminar: " + this.title;
            AnalyticTracker.googleAnalyticSharedManager().logEvent(seminar_title_comp, "Shared (Mail/Calendar)");
        } catch (Exception ex) {
            Log.d("UNPD Logs", getClass() + " addToCalendar => " + ex.getMessage());
            Toast.makeText(this, "The event could not be added to your calendar", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadData(){
        // The third argument is true for the initial load and false for a pull refresh. The expiry
        // constant is the one set for business seminar data.
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_BUSINESS_SEMINAR);
        Log.i("UNPD Logs", "mURL : " + mURL);
        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] receivedData, HTTPOperation operation) {
                try {
                    // new String(byte[]) decodes the bytes with the platform default charset.
                    String jsonData = new String(receivedData);
                    JSONArray jsonArray = new JSONArray(jsonData);
                    // Only the first array element is used. An empty array makes get(0) throw
                    // JSONException and takes the failure path.
                    JSONObject obj = (JSONObject)jsonArray.get(0);

                    // Cleared only after the array parsed, so a response that fails before this
                    // point leaves the previous load's rows in place for displayData.
                    lstDataObjects.clear();
                    // Each field is read in its own try block, so one missing or bad key empties
                    // only that field and the rest still load.
                    try {
                        nid = obj.getString("nid");
                        if(Utils.checkStringNull(nid)) nid = "";
                    } catch (Exception e) {
                        nid = "";
                        Log.i("UNPD Logs", " Exception nid: " + e.getMessage());
                    }
                    try {
                        country = obj.getString("country");
                        if(Utils.checkStringNull(country)) country = "";
                    } catch (Exception e) {
                        country = "";
                        Log.i("UNPD Logs", " Exception country: " + country);
                    }
                    try {
                        // The raw value is stored before reformatting, so addToCalendar still has
                        // it even if parseDateToString throws and start_date is blanked.
                        start_date_original = obj.getString("start_date");
                        start_date = UtilMethods.parseDateToString(start_date_original);
                        if(Utils.checkStringNull(start_date)) start_date = "";
                    } catch (Exception e) {
                        start_date = "";
                        Log.i("UNPD Logs", " Exception : start_date" + start_date);
                    }
                    try {
                        end_date_original = obj.getString("end_date");
                        end_date = UtilMethods.parseDateToString(end_date_original);
                        if(Utils.checkStringNull(end_date)) end_date = "";
                    } catch (Exception e) {
                        end_date = "";
                        Log.i("UNPD Logs", " Exception : end_date" + end_date);
                    }
                    try {
                        remarks = obj.getString("remarks");
                        if(Utils.checkStringNull(remarks)) remarks = "";
                    } catch (Exception e) {
                        remarks = "";
                        Log.i("UNPD Logs", " Exception : remarks" + remarks);
                    }
                    try {
                        city = obj.getString("city");
                        if(Utils.checkStringNull(city)) city = "";
                    } catch (Exception e) {
                        city = "";
                        Log.i("UNPD Logs", " Exception : city" + city);
                    }
                    // Row order here is the display order. For example, with only country and end
                    // date set, the list shows Organised by, then End Date.
                    if(!country.equalsIgnoreCase("")) lstDataObjects.add(new DataObject("Organised by", country));
                    if(!city.equalsIgnoreCase("")) lstDataObjects.add(new DataObject("Held in", city));
                    if(!start_date.equalsIgnoreCase("")) lstDataObjects.add(new DataObject("Start Date", start_date));
                    if(!end_date.equalsIgnoreCase("")) lstDataObjects.add(new DataObject("End Date", end_date));
                    if(!remarks.equalsIgnoreCase("")) lstDataObjects.add(new DataObject("Remarks", remarks));
                    // Reached whenever the array parsed, even if every field came back empty; then
                    // the list is empty and displayData hides the header.
                    downloadFailed = false;
                }
                catch (JSONException e)
                {
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
                    AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
                    e.printStackTrace();
                    // A malformed response shows the download-failed dialog.
                    downloadFailed = true;
                }
                // Called on both success and parse failure; displayData posts its work to the main
                // looper.
                displayData();
            }
            @Override
            public void downloadFailed(HTTPOperation operation) {
                Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
                // No network skips displayData: the rows and the failure flag stay unchanged, and
                // a network error dialog is shown instead of the download-failed one.
                if(operation.isNetworkNotAvailable()) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) mProgressDialog.dismiss();
                            if (isPullToRefreshCall) {
                                refreshCompleted();
                            }
                            isPullToRefreshCall = false;
                            httpOperation = null;
                            UtilMethods.showNetworkErrorDialog(BusinessSeminarEventDetailMainActivity.this);
                        }
                    });
                }
                else
                {
                    // Any other failure ends the same way as a malformed response.
                    downloadFailed = true;
                    displayData();
                }
            }
        });
        // The operation is queued, so loadData returns at once and results come back through the
        // listener above.
        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
    }


    private void displayData() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // On failure the progress dialog is dismissed and the failure dialog shown. The
                // list is then still redrawn with whatever rows it held.
                if(downloadFailed){ mProgressDialog.dismiss(); showDownloadFailed(); }
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                } else if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The header is shown only when at least one row exists.
                if (lstDataObjects.size() > 0) {
                    setShowMenuHeader(true);
                } else {
                    setShowMenuHeader(false);
                }
                mPullRefreshListView.setDataObjects(lstDataObjects, BusinessSeminarEventDetailMainActivity.this);
                // Clearing the reference turns later cancel calls in onCancel and onBackPressed
                // into no-ops for this finished request.
                httpOperation = null;
            }
        });
    }

    public void showDownloadFailed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.http_download_failed_title));
            builder.setMessage(getResources().getString(R.string.http_download_failed)).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            builder.create().show();
        } catch (Exception ex2) {
            // A failure to build or show the dialog is only logged.
            Log.d("UNPD Logs", getClass() + " showDownloadFailed=> " + ex2.getMessage());
        }
    }

    @Override
    public void onPullFromBottom() {}
    @Override
    public void onRefresh() {
        // Set before loadData so both the new operation and the completion handling treat this
        // load as a refresh.
        isPullToRefreshCall = true;
        loadData();
    }
    @Override
    public void listItemClicked(GenericDataObject dataObject, int position) {}
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", "Cancelled Request");
        // Cancels the request still held, if any. The toast appears even when nothing was pending.
        if (httpOperation != null) httpOperation.cancel();
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG)
                .show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only a pull refresh in progress is cancelled here; the initial load is not cancelled by
        // this method.
        if (isPullToRefreshCall) {
            if (httpOperation != null) {
                httpOperation.cancel();
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Exceptions thrown while restoring saved state are caught and only printed, so
        // restoration errors do not propagate from here.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        }
        catch(Exception ex)
        {
            System.out.println("Exce");
        }
    }
}
