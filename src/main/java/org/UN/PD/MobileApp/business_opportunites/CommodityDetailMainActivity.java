/*
 * Shows the details of one expression of interest (EOI), fetched by its id, as a list of label and
 * value rows, and lets the user open its PDF, email a summary, add the deadline to the calendar or
 * register interest. onCreate wires the buttons and calls loadData, which queues a GET whose
 * listener parses the JSON into fields and rows and then calls displayData. displayData posts to
 * the main looper to refresh the list, the buttons and the progress dialog. Registering interest
 * goes through setData, which fills a bundled JSON template from the saved profile, and then
 * postData, which queues a POST and shows the result in a dialog. The listeners and the
 * main-thread runnables share the activity's fields, so the flags below decide what each callback
 * does.
 */
package org.UN.PD.MobileApp.business_opportunites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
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
import org.UN.PD.MobileApp.resources.PDFRenderer;
import org.UN.PD.MobileApp.settings.SettingsMainActivity;
import org.UN.PD.MobileApp.utils.CommonListDetailActivity;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail screen, built on CommonListDetailActivity, which supplies the pull-to-refresh list,
 * the progress dialog and the header menus used here.
 */
public class CommodityDetailMainActivity extends CommonListDetailActivity {

    /**
     * Set by onRefresh. While it is true, loadData skips the cache and the callbacks call
     * refreshCompleted. They reset it to false once the refresh is shown.
     */
    private boolean isPullToRefreshCall = false;
    /**
     * Rows handed to the list. Each parse clears and refills it, and whether it has any rows
     * decides if the share menu is shown.
     */
    private ArrayList<GenericDataObject> lstDataObjects = new ArrayList<GenericDataObject>();
    private ImageView button_download;
    private ImageView button_email;
    private ImageView button_addCalendar;
    private ImageView button_setting;
    String screenTitle;
    private String title;
    /**
     * The raw date strings from the server are kept next to their display forms. For example,
     * end_date_original feeds addToCalendar, while end_date is shown in the list and the email.
     */
    private String start_date_original;
    private String start_date;
    private String end_date_original;
    private String end_date;
    private String commodity_code = "";
    private String commodity_description = "";
    private String commodity_group = "";
    private String eoi_no;
    /**
     * Document link from the response. It is empty when the field is missing or is the literal
     * "null", and it decides whether the download button is enabled.
     */
    private String url;
    /**
     * The request currently queued. The result runnables set it back to null, and onCancel and
     * onBackPressed cancel it only while it is not null.
     */
    private HTTPOperation httpOperation;
    /**
     * Detail endpoint, built once in onCreate with the commodity id as its nid query parameter.
     */
    private String mURL;
    /**
     * Read from the response, but displayData overwrites it before it sets the visibility of the
     * express-interest controls.
     */
    private boolean allow_to_express_interest = false;
    private SharedPreferences mSharedPreferences;
    private boolean isRequestCompleted;
    /**
     * Read by the POST callbacks. When it is true, they skip the result dialog and the screen
     * refresh.
     */
    private boolean isCacelOperationCalled;
    /**
     * Node id of the loaded EOI. It is written into the interest payload and passed to the
     * calendar helper.
     */
    private String nid;
    /**
     * Result of the last interest POST. It is true unless the server answered exactly "[true]".
     */
    private boolean postingDataFailed;

    /**
     * The activity, kept as a field so the dialog builders inside the anonymous listeners can use
     * it, because there this refers to the listener.
     */
    final Context context = this;

    /**
     * Starts true and is cleared only when a response parses all the way through. displayData
     * shows the failure dialog whenever it is still true.
     */
    private boolean downloadFailed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Id passed by the launching Intent. It ends up as the nid query parameter of mURL.
        String commodity_nid = extras.getString("commodity_nid");
        mSharedPreferences = getSharedPreferences("pref_settings", MODE_PRIVATE);
        mURL = "https://www.un.org/Depts/ptd/unpd-ws/eoi/getEOIElementDetailedData?nid=" + commodity_nid;
        screenTitle = getIntent().getExtras().getString("commodity_title");
        setListTitle(screenTitle);

        setSearhBoxVisible(false);

        // Each DataObject row is drawn as a title and subtitle pair, such as "End Date" over the
        // formatted date.
        mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleSubTitlePlain);

        // The dialog stays up until displayData or the network-error runnable dismisses it.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        button_download = (ImageView) this.findViewById(R.id.button_download);
        button_email = (ImageView) this.findViewById(R.id.button_email);
        button_addCalendar = (ImageView) this.findViewById(R.id.button_addcalendar);
        button_setting = (ImageView) this.findViewById(R.id.button_setting);

        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 2.592E06 seconds is 30 days (2,592,000 / 86,400), the cache lifetime for the PDF
                // file.
                double cacheFileTimeInSeconds = 2.592E06;
                // url comes from the last parsed response. displayData disables this button unless
                // url matches Patterns.WEB_URL.
                PDFRenderer.showPDF(CommodityDetailMainActivity.this, url, cacheFileTimeInSeconds);
            }
        });

        button_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String subject = "UNPD Expression of Interest - " + eoi_no;
                String html_description = returnEmailBody();

                // The event is keyed by EOI number, and the calendar action logs the same action
                // name.
                AnalyticTracker.googleAnalyticSharedManager().logEvent("EOI No. " + eoi_no, "Shared (Mail/Calendar)");
                UtilMethods.sendEmail(CommodityDetailMainActivity.this, subject, html_description);
            }
        });

        button_addCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user must confirm before the deadline is written to the calendar. Cancelling
                // the dialog does nothing else.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String title = getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_title);
                builder.setTitle(title);
                String message = getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_message_addCalendar);
                String yesButton = getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_yes);
                String noButton = getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_no);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                addToCalendar();
                            }
                        })
                        .setNegativeButton(noButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        button_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is read on every click, so a profile completed in settings takes effect
                // without reloading this screen.
                final String ungm_id = mSharedPreferences.getString("pref_settings_user_profile_ungm_id", "");

                String message, title, yesButton, noButton;

                // An empty id means the profile is incomplete. The dialog then offers a route to
                // settings instead of sending anything.
                if (ungm_id.equalsIgnoreCase("")) {

                    message = "In order to express interest in this " + eoi_no + " please make sure to complete your information under your user profile in the settings screen. ";
                    title = "Info";
                    yesButton = "Go to settings";
                    noButton = "Cancel";
                } else {

                    message = "You are account to express interest in " + eoi_no + " using your information as stored in your user profile under the settings page. Please confirm to proceed.";
                    title = getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_settingtitle);
                    yesButton = getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_setting_yes);
                    noButton = getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_setting_no);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Uses the same final ungm_id captured when the dialog was built,
                                // so the branch taken matches the message the user saw.
                                if (ungm_id.equalsIgnoreCase("")) {
                                    Intent intent = new Intent(CommodityDetailMainActivity.this, SettingsMainActivity.class);
                                    startActivity(intent);
                                } else {
                                    // The bundled template supplies the payload structure, and
                                    // setData overwrites its profile fields.
                                    String stringFromAssets = UtilMethods.getStringFromAssets(getApplicationContext(), "eoi_interested.json");

                                    String postData = setData(stringFromAssets);
                                    try {

                                        if (!mProgressDialog.isShowing()) {
                                            mProgressDialog.show();
                                        }
                                        // postData only queues the request, so the analytics event
                                        // and the log below run before any server reply arrives.
                                        postData(postData);


                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    AnalyticTracker.googleAnalyticSharedManager().logEvent("EOI No. " + eoi_no, "Interest Expressed");
                                    Log.v("UNPD Logs", "JSON String : " + stringFromAssets);
                                }
                            }
                        })
                        .setNegativeButton(noButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The share menu stays hidden until displayData finds at least one row.
        setHeaderShareMenuVisible(false);

        loadData();
    }

    /**
     * Parses the template, takes its "node" object, writes every profile preference into it (an
     * unset preference becomes ""), and returns the whole document serialized again. If the
     * template has no "node" object or is not valid JSON, the exception is logged and "" is
     * returned. For example, a saved city of "Geneva" ends up as node.city = "Geneva" in the
     * returned string.
     */
    private String setData(String jsonString) {

        String result = "";
        JSONObject jObject = null;

        String unpdId = mSharedPreferences.getString("pref_settings_user_profile_ungm_id", "");
        String city = mSharedPreferences.getString("pref_settings_user_profile_city", "");
        String faxNumber = mSharedPreferences.getString("pref_settings_user_profile_fax_number", "");
        String companyWebsite = mSharedPreferences.getString("pref_settings_user_profile_company_website", "");
        String postalCode = mSharedPreferences.getString("pref_settings_user_profile_postal_code", "");
        String address = mSharedPreferences.getString("pref_settings_user_profile_address", "");
        String state = mSharedPreferences.getString("pref_settings_user_profile_state", "");
        String country = mSharedPreferences.getString("pref_settings_user_profile_country", "");
        String emailId = mSharedPreferences.getString("pref_settings_user_profile_email_id", "");
        String companyContact = mSharedPreferences.getString("pref_settings_user_profile_company_contact", "");
        String unpdVendorIdNumber = mSharedPreferences.getString("pref_settings_user_profile_unpd_id", "");
        String companyName = mSharedPreferences.getString("pref_settings_user_profile_legal_company_name", "");
        String phoneNumber = mSharedPreferences.getString("pref_settings_user_profile_phone_number", "");

        try {
            JSONObject c = new JSONObject(jsonString);
            jObject = c.getJSONObject("node");
            jObject.put("city", city);
            jObject.put("fax_number", faxNumber);
            jObject.put("company_website", companyWebsite);
            jObject.put("postal_code", postalCode);
            // nid is null until a detail response has set it. org.json's put with a null value
            // removes the key instead of writing null.
            jObject.put("nid", nid);
            jObject.put("address", address);
            jObject.put("state", state);
            jObject.put("app_country", country);
            jObject.put("email_address", emailId);
            jObject.put("company_contact", companyContact);
            jObject.put("unpd_vendor_id_number", unpdVendorIdNumber);
            jObject.put("company_name", companyName);
            jObject.put("phone_number", phoneNumber);
            // The ungm id preference goes to "ungm_vender_id_number", while the separate unpd id
            // preference goes to "unpd_vendor_id_number" above.
            jObject.put("ungm_vender_id_number", unpdId);

            // jObject is the node inside c, so serializing the root includes every change made
            // above.
            result = c.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.v("UNPD Logs", "Change in JSOn " + result);
        return result;
    }

    /**
     * Queues a POST of the JSON payload to the interest endpoint. The listener records whether it
     * succeeded and, unless a cancel flag is set, reports the outcome in a dialog and refreshes
     * the screen.
     */
    private void postData(String postString) throws UnsupportedEncodingException {

        String urlLink = "https://www.un.org/Depts/ptd/unpd-ws/storeInterestExpressed";
        // Caching is switched off (false with a lifetime of 0), so every submission reaches the
        // server.
        httpOperation = new HTTPOperation(urlLink, HTTPOperation.HTTP_POST, false, 0);
        httpOperation.setPostMessage(postString);
        httpOperation.addHeader("Accept", "application/json");
        httpOperation.addHeader("Content-type", "application/json");

        Log.i("UNPD Logs", "Respone  Data send: " + postString);
        httpOperation.setListener(new HTTPOperationListener() {
                                      @Override
                                      public void downloadFinished(byte[] httpResponseData, HTTPOperation operation) {

                                          String responseString = new String(httpResponseData);
                                          Log.i("UNPD Logs", "Respone Data: " + responseString);

                                          // Only the exact body "[true]" counts as success. For
                                          // example, "[false]", "true" or an empty body all set
                                          // postingDataFailed.
                                          if (TextUtils.isEmpty(responseString) == false && responseString.equals("[true]")) {
                                              postingDataFailed = false;
                                          } else {
                                              postingDataFailed = true;
                                          }
                                          isRequestCompleted = true;

                                          // The result dialog and the screen refresh are skipped
                                          // once the cancel flag is set. Both flags above are
                                          // still recorded.
                                          if (!isCacelOperationCalled) {
                                              // The result is posted to the main looper because it
                                              // touches dialogs and views, whatever thread
                                              // delivers this callback.
                                              Handler mainHandler = new Handler(Looper.getMainLooper());
                                              mainHandler.post(new Runnable() {
                                                  @Override
                                                  public void run() {

                                                      if (mProgressDialog != null)
                                                          mProgressDialog.dismiss();
                                                      if (isPullToRefreshCall) {
                                                          refreshCompleted();
                                                      }

                                                      isPullToRefreshCall = false;

                                                      // Clearing the reference keeps onCancel and
                                                      // onBackPressed from cancelling a request that has
                                                      // already finished.
                                                      httpOperation = null;

                                                      String message;
                                                      if (!postingDataFailed) {
                                                          message = "Your request has completed successfully. Thank you for expressing interest in " + eoi_no;
                                                      }

                                                      else {

                                                          String error = "Error encountered while processing your request for %@. Please try leter. " + eoi_no;
                                                          message = error;

                                                      }


                                                      UtilMethods.showPostingAllowExpressInterestSuccessfullDialog(CommodityDetailMainActivity.this, message);

                                                  }
                                              });

                                              // displayData posts its own runnable after the one
                                              // above, so the screen refresh runs after the result
                                              // dialog has been raised.
                                              displayData();
                                          }
                                      }

                                      @Override
                                      public void downloadFailed(HTTPOperation operation) {

                                          // Any failure to deliver the POST counts as a failed
                                          // submission.
                                          postingDataFailed = true;
                                          isRequestCompleted = true;
                                          // Only a missing network gets its own dialog here; every
                                          // other failure marks downloadFailed and refreshes the
                                          // screen once through displayData.
                                          if (operation.isNetworkNotAvailable()) {
                                              Handler mainHandler = new Handler(Looper.getMainLooper());
                                              mainHandler.post(new Runnable() {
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
                                                      UtilMethods.showNetworkErrorDialog(CommodityDetailMainActivity.this);
                                                  }
                                              });
                                              return;
                                          }

                                          // The response code is logged only for failures that are
                                          // not a missing network.
                                          Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());

                                          downloadFailed = true;
                                          if (!isCacelOperationCalled) {
                                              displayData();
                                          }
                                      }
                                  }

        );

        OperationQueue queue = OperationQueue.sharedQueue();
        queue.addOperationToMultiExecutor(httpOperation);
    }

    /**
     * Builds the HTML email body. Each section is added only when its guard field is non-empty. If
     * a field is still null, for example before loading has finished, the exception resets the
     * sections to "" and the email carries only the greeting. For example, a title "Tents" and an
     * end date of "01 Jan" give a Title section and a Submission Deadline section.
     */
    private String returnEmailBody() {

        String attchString;

        try {

            attchString = "";

            attchString += title.equalsIgnoreCase("") ? "" : "<br><b>Title:</b><br>" + title + "<br>";
            attchString += commodity_description.equalsIgnoreCase("") ? "" : "<br><b>Commodity Code:</b><br>" + commodity_code + "<br>";
            attchString += end_date.equalsIgnoreCase("") ? "" : "<br><b>Submission Deadline:</b><br>" + end_date + "<br>";
            attchString += url.equalsIgnoreCase("") ? "" : "<br><b>Url:</b><br>" + url + "<br>";

        } catch (Exception e) {
            attchString = "";
            Log.v("UNPD Logs", "returnEmailBody Exception " + e.getMessage());
        }

        // The collected sections are wrapped in a fixed greeting inside a minimal HTML document.
        attchString = "<!DOCTYPE html>" +
                "<html>" +
                "<body>" +

                "Hi, <br>" +
                "<br>Please find below information on the subject EOI as listed on the UNPD Mobile App and Website:</br><br>" +

                attchString +
                "</body>" +
                "</html>";

        return attchString;
    }

    /**
     * Converts the raw deadline string into a Date and hands it to the calendar helper, titled
     * with the EOI number, with an alarm and the node id. Any exception is logged and reported to
     * the user in a toast.
     */
    public void addToCalendar() {

        try {
            Date date;
            date = new Date();
            // If end_date_original is null or cannot be parsed, the exception is caught below,
            // nothing is added to the calendar and the user is told so. Start and end are the
            // same instant, so the event marks the deadline itself.
            date = UtilMethods.parseDateToDate(end_date_original);
            long timeStart = date.getTime();
            long timeEnd = date.getTime();
            // This local title shadows the field that holds the EOI title.
            String title = "UNPD Submission Deadline for EOI No. " + eoi_no;
            String location = "";
            String details = "";
            boolean addAlarm = true;


            AnalyticTracker.googleAnalyticSharedManager().logEvent("EOI No. " + eoi_no, "Shared (Mail/Calendar)");
            // nid is passed along with the event details to the helper.
            UtilMethods.addToCalendar(CommodityDetailMainActivity.this, title, location, details, timeStart, timeEnd, addAlarm, nid);
        } catch (Exception e) {
            Log.v("UNPD Logs", "Add to Calendar Exception");
            Toast.makeText(this, "The event could not be added to your calendar", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Http download data from server
     */
    private void loadData() {

        // A normal load may be served from cache. A pull-to-refresh always goes to the server.
        boolean allowCache = true;
        // 2.592E06 seconds, or 30 days, is how long a cached detail response stays valid.
        double timeIntervalToCacheFile = 2.592E06;

        if (isPullToRefreshCall)
            allowCache = false;

        // The new operation replaces any earlier reference, so onCancel only ever cancels the
        // latest request.
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET,
                allowCache, timeIntervalToCacheFile);

        Log.v("UNPD Logs", "mURL : " + mURL);

        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] httpResponseData, HTTPOperation operation) {

                try {
                    JSONObject jObject = null;

                    // The bytes are decoded with the platform default charset before being parsed
                    // as one JSON object.
                    String dataFromServer = new String(httpResponseData);
                    jObject = new JSONObject(dataFromServer);

                    try {

                        // The flag sits at the root of the response, beside the "0" object. If it
                        // is missing or not a boolean, it becomes false.
                        allow_to_express_interest = jObject.getBoolean("allow_to_express_interest");
                    } catch (Exception e) {
                        allow_to_express_interest = false;
                        Log.i("UNPD Logs", " Exception allow_to_express_interest: " + e.getMessage());

                    }

                    // The detail fields live under key "0". If that key is missing, JSONException
                    // jumps to the outer catch before the clear below, so the previous rows
                    // remain.
                    jObject = jObject.getJSONObject("0");

                    lstDataObjects.clear();

                    try {
                        // nid gets no literal "null" check, unlike the fields that follow.
                        nid = jObject.getString("nid");
                    } catch (Exception e) {
                        nid = "";
                        Log.i("UNPD Logs", " Exception nid: " + e.getMessage());
                    }

                    try {

                        eoi_no = jObject.getString("eoi_no");
                        // getString returns the text "null" for a JSON null, and checkStringNull
                        // maps that to "".
                        if (checkStringNull(eoi_no))
                            eoi_no = "";
                    } catch (Exception e) {
                        eoi_no = "";
                        Log.i("UNPD Logs", " Exception eoi_no: " + eoi_no);
                    }

                    try {
                        title = jObject.getString("title");
                        if (checkStringNull(title))
                            title = "";
                    } catch (Exception e) {

                        title = "";
                        Log.i("UNPD Logs", " Exception : title" + title);
                    }

                    try {
                        start_date_original = jObject.getString("start_date");
                        // If the date cannot be parsed, the exception path leaves start_date as ""
                        // and the row is omitted.
                        start_date = UtilMethods.parseDateToString(start_date_original);
                        if (checkStringNull(start_date))
                            start_date = "";
                    } catch (Exception e) {
                        start_date = "";
                        Log.i("UNPD Logs", " Exception : start_date" + start_date);
                    }

                    try {
                        // end_date_original is kept unparsed because addToCalendar converts it
                        // into a Date.
                        end_date_original = jObject.getString("end_date");
                        // The display form of the deadline is used by the list row and the email
                        // body.
                        end_date = UtilMethods.parseDateToString(end_date_original);
                        if (checkStringNull(end_date))
                            end_date = "";
                    } catch (Exception e) {
                        end_date = "";
                        Log.i("UNPD Logs", " Exception : end_date" + end_date);
                    }

                    try {
                        commodity_code = jObject.getString("commodity_code");
                        if (checkStringNull(commodity_code))
                            commodity_code = "";
                    } catch (Exception e) {
                        commodity_code = "";
                        Log.i("UNPD Logs", " Exception : commodity_code" + commodity_code);
                    }

                    try {
                        commodity_description = jObject.getString("commodity_description");
                        if (checkStringNull(commodity_description))
                            commodity_description = "";
                    } catch (Exception e) {
                        commodity_description = "";
                        Log.i("UNPD Logs", " Exception : commodity_description" + commodity_description);
                    }

                    try {
                        commodity_group = jObject.getString("commodity_group");
                        if (checkStringNull(commodity_group))
                            commodity_group = "";
                    } catch (Exception e) {
                        commodity_group = "";
                        Log.i("UNPD Logs", " Exception : commodity_group" + commodity_group);
                    }

                    try {
                        url = jObject.getString("url");
                        Log.i("UNPD Logs", " url : url" + url);
                        if (checkStringNull(url))
                            url = "";
                    } catch (Exception e) {
                        url = "";
                        Log.i("UNPD Logs", " Exception : url" + url);
                    }

                    // Rows are added in a fixed order, and only for non-empty fields. For example,
                    // a response with only a title and a url yields two rows, "Title" and "Url".
                    // The commodity description never becomes a row.
                    if (!title.equalsIgnoreCase(""))
                        lstDataObjects.add(new DataObject("Title", title));
                    if (!start_date.equalsIgnoreCase(""))
                        lstDataObjects.add(new DataObject("Start Date", start_date));
                    if (!end_date.equalsIgnoreCase(""))
                        lstDataObjects.add(new DataObject("End Date", end_date));
                    if (!commodity_code.equalsIgnoreCase(""))
                        lstDataObjects.add(new DataObject("Commodity Code", commodity_code));
                    if (!commodity_group.equalsIgnoreCase(""))
                        lstDataObjects.add(new DataObject("Commodity Group", commodity_group));

                    if (!url.equalsIgnoreCase(""))
                        lstDataObjects.add(new DataObject("Url", url));

                    // Reached only when the outer parse succeeded, so displayData will not show
                    // the failure dialog.
                    downloadFailed = false;
                } catch (JSONException e) {
                    Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());

                    String msg = "Error while parsing JSON response from server. Reason: " + e.getMessage();

                    AnalyticTracker.googleAnalyticSharedManager().reportError(msg);

                    e.printStackTrace();
                    // A malformed body shows the download-failed dialog over the rows already
                    // shown.
                    downloadFailed = true;
                }

                // Runs after both a successful parse and a parse failure, so the progress dialog
                // is always dismissed.
                displayData();
            }

            // True for the text "null" in any case, such as "NULL". The value itself must not be
            // null.
            public boolean checkStringNull(String value) {
                if (value.equalsIgnoreCase("null"))
                    return true;
                else
                    return false;
            }


            @Override
            public void downloadFailed(HTTPOperation operation) {

                Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
                // A missing network gets its own dialog and returns early. displayData is not
                // called, so the list and the buttons keep their previous state.
                if (operation.isNetworkNotAvailable()) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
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
                            UtilMethods.showNetworkErrorDialog(CommodityDetailMainActivity.this);
                        }
                    });

                    return;
                }

                // Any other failure goes through displayData, which shows the generic failure
                // dialog.
                downloadFailed = true;
                displayData();


            }
        });

        OperationQueue queue = OperationQueue.sharedQueue();
        queue.addOperationToMultiExecutor(httpOperation);

    }

    /**
     * Shows a dismissable alert with the download-failed title and message. Any exception while
     * building or showing it is logged and swallowed.
     */
    public void showDownloadFailed() {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle(getResources().getString(R.string.http_download_failed_title));
            builder1.setMessage(getResources().getString(R.string.http_download_failed)).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });

            AlertDialog alert1 = builder1.create();
            alert1.show();
        } catch (Exception ex) {
            Log.d("UNPD Logs", getClass() + " showDownloadFailed=> " + ex.getMessage());
        }
    }

    /**
     * Updates the screen on the main thread once a request has finished
     */
    private void displayData() {


        // Everything below touches views, so it is posted to the main looper whichever thread
        // called displayData.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The failure dialog is raised first, and the code below still runs, so the
                // buttons and the list are refreshed from whatever data is held.
                if (downloadFailed) {
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }
                // A pull-to-refresh is ended through refreshCompleted. Otherwise the progress
                // dialog is dismissed if it is still showing.
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                } else {

                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                }

                // Logged on every call, including the one that follows an interest POST.
                AnalyticTracker.googleAnalyticSharedManager().logEvent("EOI No. " + eoi_no, "Visited");

                boolean hasURL = false;
                try {
                    // A null url throws inside the matcher and is caught, so hasURL stays false
                    // and the button is dimmed.
                    hasURL = Patterns.WEB_URL.matcher(url).matches();
                } catch (Exception ex) {
                    Log.v("UNPD Logs", "Download Available Url Pattern WEB_URL Matcher Excpetion : " + ex.getMessage());
                }

                if (!hasURL) {
                    button_download.setEnabled(false);
                    // A zero-length alpha animation with fillAfter keeps the disabled button drawn
                    // at half opacity. The branch below restores full opacity.
                    AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    button_download.startAnimation(alpha);
                } else {

                    button_download.setEnabled(true);
                    AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
                    alpha.setDuration(0); // Make animation instant
                    alpha.setFillAfter(true); // Tell it to persist after the animation ends
                    button_download.startAnimation(alpha);

                    button_download.setEnabled(true);
                }


                // Sharing is offered only when at least one row was built.
                if (lstDataObjects.size() > 0) {
                    setHeaderShareMenuVisible(true);
                } else {
                    setHeaderShareMenuVisible(false);
                }


                // Express interest stays hidden whatever the server reports
                allow_to_express_interest = false;
                // Tablets toggle button_setting directly, while phones use the inherited
                // express-interest control.
                if (UtilMethods.isTablet()) {

                    if (allow_to_express_interest) {
                        button_setting.setVisibility(View.VISIBLE);
                    } else {
                        button_setting.setVisibility(View.GONE);
                    }

                } else {
                    setExpressInterestVisible(allow_to_express_interest);
                }

                // The list adapter copies the rows, so later loads that clear and refill this
                // list do not change what it shows until the next call.
                mPullRefreshListView.setDataObjects(lstDataObjects, CommodityDetailMainActivity.this);

                // The request is treated as done, so the cancel paths no longer reach it.
                httpOperation = null;
            }
        });

    }

    /**
     * Rows are read-only, so tapping one does nothing.
     */
    @Override
    public void listItemClicked(GenericDataObject dataObj, int position) {
    }

    /**
     * Marks the load as a refresh so loadData bypasses the cache and the callbacks end the pull
     * gesture.
     */
    @Override
    public void onRefresh() {
        isPullToRefreshCall = true;
        loadData();

    }

    @Override
    public void onPullFromBottom() {

    }

    /**
     * Cancels the queued request, if there is one, and always shows the cancelled toast, even when
     * no request was running.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("UNPD Logs", "Cancelled Request");
        if (httpOperation != null) {
            httpOperation.cancel();
        }
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
    }

    /**
     * The parent handles navigation first. A request is cancelled only during a pull-to-refresh,
     * and cached PDF files are deleted on every back press.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        if (isPullToRefreshCall && httpOperation != null) {
            httpOperation.cancel();
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();
        }

        PDFRenderer.deleteCachedFiles();

    }

    /**
     * Passing 0 for both animations removes the transition animation when the screen resumes.
     */
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    /**
     * Any exception while restoring the saved state is caught so the activity keeps running.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            System.out.println("Exce");
        }

    }
}
