/*
 * Shows the settings screen, stores the RFI and Bulletins switch states in the "pref_settings"
 * shared preferences, and posts all notification preferences to the server when the user leaves
 * with unsent changes. Toggling a switch marks changes as made, both in the static isChangesMade
 * and in a stored flag, so the pending state survives a restart of the screen. onBackPressed
 * decides whether to leave at once, ask for push registration, or call sendData, which builds the
 * JSON body and hands it to postData to queue an HTTPOperation. The operation's listener records
 * the outcome and calls displayData, which on the main thread shows a failure dialog or a success
 * toast and closes the screen. Cancelling the progress dialog opens a Continue/Cancel dialog, and
 * while it is open isCacelOperationCalled and isRequestCompleted hold the result back.
 */
package org.UN.PD.MobileApp.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.UnsupportedEncodingException;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.view.customviews.CustomSwitch;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info It is responsible to provide the application settings page.
 * @info RFI - Requests for information.
 */
public class SettingsMainActivity extends SidebarActivity implements
        View.OnClickListener, DialogInterface.OnCancelListener,
        CustomSwitch.OnToggleChangedListener {

    //-----------------------------------------------------------
    // Static Variables
    //-----------------------------------------------------------
    public static boolean isChangesMade = Boolean.FALSE;

    //-----------------------------------------------------------
    // Variables
    //-----------------------------------------------------------
    private TextView txtTitle, txtUserDetails, txtBulletins, txtNotificationTitle, txtEOITitle, txtRFITitle;
    private RelativeLayout layoutRFI, layoutEOI, layoutUserProfile, layoutBulletins;
    private CustomSwitch mSwitchRFI, mSwitchBulletins;
    private ImageView imgBack;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * The request in progress, or null when none is pending, after displayData has taken its
     * result, or after the no-network failure. The cancel dialog's buttons check it for null.
     */
    private HTTPOperation httpOperation;
    private ProgressDialog mProgressDialog;
    /**
     * isNetworkError lets the next back press leave without posting again after a no-network
     * failure. postingDataFailed chooses the branch in displayData. isCacelOperationCalled is true
     * while the cancel dialog is open and holds results back. isRequestCompleted tells that
     * dialog's Continue button whether to show the progress dialog again or to show the result.
     */
    private boolean isNetworkError, postingDataFailed, isCacelOperationCalled,
            isRequestCompleted;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout relativeHeader;
    public ImageView menu;

    //-----------------------------------------------------------
    // Life-cycle Methods
    //-----------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main_activity);
        mSharedPreferences = getSharedPreferences("pref_settings", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        DataManager.sharedManager().activityStack.add(this);

        txtNotificationTitle = (TextView) findViewById(R.id.txtSettingsNotificationTitle);
        layoutRFI = (RelativeLayout) findViewById(R.id.settingsRelativeLayoutRFI);
        layoutEOI = (RelativeLayout) findViewById(R.id.settingsRelativeLayoutEOI);
        layoutBulletins = (RelativeLayout) findViewById(R.id.settingsRelativeLayoutBulletins);
        imgBack = (ImageView) findViewById(R.id.imgSettingsBack);
        txtTitle = (TextView) findViewById(R.id.txtSettingsTitle);
        layoutUserProfile = (RelativeLayout) findViewById(R.id.settingsRelativeLayout4);
        mSwitchRFI = (CustomSwitch) findViewById(R.id.customSwitchRequestForInformation);
        mSwitchBulletins = (CustomSwitch) findViewById(R.id.customSwitchBulletins);
        txtRFITitle = (TextView) findViewById(R.id.txtSettingsRFITitle);
        txtEOITitle = (TextView) findViewById(R.id.txtSettingsEOITitle);
        txtBulletins = (TextView) findViewById(R.id.txtSettingsBulletinsTitle);
        txtUserDetails = (TextView) findViewById(R.id.txtSettingsUserDetailsTitle);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSideBarList(mDrawerLayout);

        /**
         * @info If pref_settings_first_load = false. Default value set true for `Bulletins`.
         */
        if (!mSharedPreferences.getBoolean("pref_settings_first_load", false)) {
            mEditor.putBoolean("pref_settings_bulletins", true);
            mEditor.putBoolean("pref_settings_first_load", true);
            mEditor.commit();
        }
        // The preference key for the RFI switch is "pref_settings_roi". sendData reads the same
        // key.
        mSwitchRFI.setSwitchedOn(mSharedPreferences.getBoolean("pref_settings_roi", false));
        mSwitchBulletins.setSwitchedOn(mSharedPreferences.getBoolean("pref_settings_bulletins", false));
        mSwitchRFI.setVisibility(View.VISIBLE);
        mSwitchBulletins.setVisibility(View.VISIBLE);

        mSwitchRFI.setOnToggleChangedListener(this);
        mSwitchBulletins.setOnToggleChangedListener(this);
        imgBack.setOnClickListener(this);
        layoutEOI.setOnClickListener(this);
        layoutUserProfile.setOnClickListener(this);

        txtTitle.setText("Settings");
        // Cancelling this dialog is only possible with the back key, because touches outside are
        // ignored. The cancel goes to onCancel through the listener set here.
        mProgressDialog = new ProgressDialog(SettingsMainActivity.this);
        mProgressDialog.setTitle("Posting Data");
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(this);
        // The notification title and the RFI, EOI and Bulletins rows are hidden. Of the rows wired
        // for clicks above, only the user profile row stays visible.
        txtNotificationTitle.setVisibility(View.GONE);
        layoutRFI.setVisibility(View.GONE);
        layoutEOI.setVisibility(View.GONE);
        layoutBulletins.setVisibility(View.GONE);
        relativeHeader = (RelativeLayout) findViewById(R.id.settings_header);
        // Consumes clicks on the header so they do not reach views below it
        relativeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        menu = (ImageView) findViewById(R.id.image_menu);
        if (UtilMethods.isTablet()) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
        }
        // Restores unsent changes from an earlier visit, so leaving now still posts them.
        isChangesMade = mSharedPreferences.getBoolean("pref_settings_ischangemade", false);
    }

    //-----------------------------------------------------------
    // Event Handlers
    //-----------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Each case matches an id given a click listener in onCreate. The back image goes through
        // onBackPressed, so leaving this way also posts pending changes.
        switch (view.getId()) {
            case R.id.settingsRelativeLayout4:
                startActivity(new Intent(SettingsMainActivity.this, UserProfileActivity.class));
                break;

            case R.id.settingsRelativeLayoutEOI:
                Intent mIntent = new Intent(SettingsMainActivity.this,
                        NotificationsActivity.class);
                startActivity(mIntent);
                break;

            case R.id.imgSettingsBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the progress dialog is cancelled while a post may still be running. The flag is
     * set before dismissing, so a result arriving from now on is held back instead of shown.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        isCacelOperationCalled = true;
        mProgressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SettingsMainActivity.this);
        builder.setTitle(getResources().getString(
                R.string.settings_post_data_cancel_title));
        builder.setCancelable(false);
        builder.setMessage(
                getResources().getString(
                        R.string.settings_post_data_cancel_message))
                .setCancelable(true)
                .setPositiveButton("Continue",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // If the request finished while the dialog was open, its result
                                // was held back. It is shown now, otherwise the progress dialog
                                // comes back. After the no-network failure httpOperation is null:
                                // its dialog has been shown and the screen stays.
                                if (!isRequestCompleted) {
                                    mProgressDialog.show();
                                } else if (httpOperation != null) {
                                    displayData();
                                }
                                // Clearing the flag after calling displayData still works, because
                                // displayData only posts a runnable. That runnable runs after this
                                // click handler returns and sees the flag as false.
                                isCacelOperationCalled = false;
                            }
                        }).setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Removing the listener as well as cancelling means a response
                                // that is already in flight cannot call displayData after the
                                // activity has left. The no-network failure has already cleared
                                // httpOperation.
                                if (httpOperation != null) {
                                    httpOperation.cancel();
                                    httpOperation.setListener(null);
                                }
                                dialogInterface.dismiss();
                                // The superclass version skips this class's onBackPressed, so
                                // leaving here starts no new post.
                                SettingsMainActivity.super.onBackPressed();
                            }
                        });
        AlertDialog alert = builder.create();
        // The dialog ends up not cancelable, because this call overrides the setCancelable(true)
        // on the builder. The user must choose Continue or Cancel.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        // If showing fails, the error is only logged. No dialog is then on screen, and held-back
        // results stay hidden.
        try {
            alert.show();
        } catch (Exception ex) {
            Log.e("UNPD Logs",
                    "SettingsMainActivity onCancel " + ex.getMessage());
        }
    }

    /**
     * Saves the toggled switch under its own key and logs an analytics event with value 1 for on
     * and -1 for off. Any call, even for an unknown switch, marks changes as made.
     */
    @Override
    public void setOnToggleChanged(CustomSwitch customSwitch, boolean on) {
        if (customSwitch.getId() == mSwitchBulletins.getId()) {
            mEditor.putBoolean("pref_settings_bulletins", on);
            mEditor.commit();
            if (on) {
                AnalyticTracker
                        .googleAnalyticSharedManager()
                        .logAction(
                                "Push Notifications",
                                "Notifications on Bulletins",
                                1);
            } else {
                AnalyticTracker
                        .googleAnalyticSharedManager()
                        .logAction(
                                "Push Notifications",
                                "Notifications on Bulletins",
                                -1);
            }
        } else if (customSwitch.getId() == mSwitchRFI.getId()) {
            mEditor.putBoolean("pref_settings_roi", on);
            mEditor.commit();
            if (on) {
                AnalyticTracker
                        .googleAnalyticSharedManager()
                        .logAction(
                                "Push Notifications",
                                "Notifications on RFI",
                                1);
            } else {
                AnalyticTracker
                        .googleAnalyticSharedManager()
                        .logAction(
                                "Push Notifications",
                                "Notifications on RFI",
                                -1);
            }

        }
        isChangesMade = true;
        // Persisting the flag as well as setting the static keeps the pending change across a
        // restart of the screen. onCreate reads it back.
        saveIsChangeMadeOffline(true, SettingsMainActivity.this.getApplicationContext());
    }

    /**
     * The checks run in this order. After a no-network failure the user can always leave. With no
     * changes it leaves at once. With changes it asks for push registration until that is
     * complete, and only then posts.
     */
    @Override
    public void onBackPressed() {
        Log.v("UNPD Logs", getClass().getSimpleName() + " Check Network  Error " + isNetworkError);
        if (isNetworkError) {
            super.onBackPressed();
            return;
        }
        Log.v("UNPD Logs", getClass().getSimpleName() + " Check is Changes Made " + isChangesMade);
        if (!isChangesMade) {
            super.onBackPressed();
        } else {
            Log.v("UNPD Logs",
                    getClass().getSimpleName()
                            + " Check GCM_PREFERENCE_IS_REGISTRATION_COMPELTE "
                            + mSharedPreferences.getBoolean("gcm_is_registration_complete", false));
            if (!mSharedPreferences.getBoolean("gcm_is_registration_complete", false)) {
                showRegistrationDialog();
            } else {
                // Cleared before posting, so a cancel during this request brings back the progress
                // dialog until the new response arrives.
                isRequestCompleted = false;
                sendData();
            }
        }
    }

    //-----------------------------------------------------------
    // Helper Methods
    //-----------------------------------------------------------
    /**
     * @info Builds the notification preferences as JSON and posts them to the server.
     */
    private void sendData() {
        // Builds a body such as {"uuid":"<device
        // id>","preferences":{"RFI":"1","EOI":["12","15"],"Bulletins":"0"}}. Switch values are
        // sent as the strings "1" and "0".
        JSONObject mJsonObject = null;
        try {
            mJsonObject = new JSONObject();
            JSONObject mPrefrence = new JSONObject();

            if (mSharedPreferences.getBoolean("pref_settings_roi", false)) {
                mPrefrence.put("RFI", "1");
            } else {
                mPrefrence.put("RFI", "0");
            }
            JSONArray mEOIJsonArray = new JSONArray();

            String tmp = null;
            // A missing stored string leaves tmp null, and the EOI array is then sent empty.
            if (mSharedPreferences.getString("pref_settings_notifications_server", null) != null) {
                tmp = mSharedPreferences.getString("pref_settings_notifications_server", null);
            }
            Log.i("UNPD Logs", "EOI : mEOIJsonArray tmp" + tmp);
            if (tmp != null && !tmp.equalsIgnoreCase("")) {
                // The comma list is split with no trimming. For example "12,15" becomes
                // ["12","15"] and "12, 15" becomes ["12"," 15"]. An empty string is skipped, so it
                // also gives an empty array.
                String splitString[] = tmp.split(",");
                for (String s : splitString) {
                    mEOIJsonArray.put(s);
                }
            }
            Log.i("UNPD Logs", "EOI : mEOIJsonArray " + mEOIJsonArray);
            mPrefrence.put("EOI", mEOIJsonArray);

            // The default here is true while the onCreate read defaults to false. The first-load
            // block in onCreate stores the value, so both reads normally see it.
            if (mSharedPreferences.getBoolean("pref_settings_bulletins", true)) {
                mPrefrence.put("Bulletins", "1");
            } else {
                mPrefrence.put("Bulletins", "0");
            }

            mJsonObject.put("uuid", UtilMethods.getDeviceUUID());
            mJsonObject.put("preferences", mPrefrence);

        } catch (JSONException jsonExc) {
            Log.e("UNPD Logs",
                    "Error creating JSONObject " + jsonExc.getMessage());
            jsonExc.printStackTrace();
        }
        Log.d("UNPD Logs", "mJsonObject=> " + mJsonObject);

        // The progress dialog is shown only after the request is queued. If postData throws, the
        // dialog never shows: a toast appears and the screen closes through the superclass back
        // handling, which starts no new post.
        try {
            postData(mJsonObject.toString());
            mProgressDialog.show();
        } catch (UnsupportedEncodingException e) {
            Log.e("UNPD Logs",
                    this.getClass() + " UnsupportedEncodingException " + e.getMessage());
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(
                            R.string.settings_post_data_build_failed),
                    Toast.LENGTH_LONG).show();
            super.onBackPressed();
        }
    }

    /**
     * @info Prepares the POST request with the preferences and queues it.
     * @param postMessage JSON body of the request
     * @throws UnsupportedEncodingException
     */
    private void postData(final String postMessage) throws UnsupportedEncodingException {
        // Creates a new operation each time, replacing any earlier reference. The listener below
        // is tied to this instance.
        httpOperation = new HTTPOperation("https://service.example/ws/getAPNSUserPreferences",
                HTTPOperation.HTTP_POST, false, 0.0);
        httpOperation.setPostMessage(postMessage);
        httpOperation.addHeader("Accept", "application/json");
        httpOperation.addHeader("Content-type", "application/json");
        // Cleared for each new post, so only this request's no-network failure can set it.
        isNetworkError = false;

        /**
         * @info Interface to be notified of interesting events from an HTTPOperation
         */
        httpOperation.setListener(new HTTPOperationListener() {

            @Override
            public void downloadFinished(byte[] bytearray, HTTPOperation operation) {
                // The body is decoded with the platform default charset.
                String strResponseData = new String(bytearray);
                Log.i("UNPD Logs", "Respone Data: " + strResponseData);
                // Success needs the body to be exactly "[true]". For example "[true]" succeeds,
                // while "", "[false]" or "true" count as a failure and keep the stored change flag
                // true for a later retry.
                if (!((TextUtils.isEmpty(strResponseData)) || (!strResponseData.equals("[true]")))) {
                    postingDataFailed = false;
                    saveIsChangeMadeOffline(false, SettingsMainActivity.this.getApplicationContext());
                } else {
                    postingDataFailed = true;
                    saveIsChangeMadeOffline(true, SettingsMainActivity.this.getApplicationContext());
                }
                isRequestCompleted = true;
                // With the cancel dialog open, the result is held back and the dialog's Continue
                // button shows it.
                if (!isCacelOperationCalled) {
                    displayData();
                }

            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                // The no-network branch switches to the main looper to touch the dialogs. It skips
                // displayData and shows the network error dialog directly. Nulling httpOperation
                // tells the cancel dialog there is nothing left to show or cancel.
                if (operation.isNetworkNotAvailable()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            isRequestCompleted = true;
                            httpOperation = null;
                            UtilMethods
                                    .showNetworkErrorDialog(SettingsMainActivity.this);
                            isNetworkError = true;
                        }
                    });
                } else {
                    // Any other failure is treated like a rejected post: the change flag stays
                    // stored as true and displayData shows the failure dialog.
                    saveIsChangeMadeOffline(true, SettingsMainActivity.this.getApplicationContext());
                    postingDataFailed = true;
                    isRequestCompleted = true;
                    if (!isCacelOperationCalled) {
                        displayData();
                    }
                }
            }
        });
        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
    }

    /**
     * @info Shows the result of posting the preferences on the main thread.
     */
    private void displayData() {
        // Posting to the main looper lets the listener call this from any thread, while the
        // dialogs and toasts below run on the UI thread.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A cancel dialog opened since the post holds the result back; its "Continue"
                // shows it.
                if (isCacelOperationCalled)
                    return;
                // Marks the request as handled before the result is shown.
                httpOperation = null;
                mProgressDialog.dismiss();
                if (postingDataFailed) {
                    mProgressDialog.dismiss();
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                SettingsMainActivity.this);
                        builder.setTitle(getResources()
                                .getString(
                                        R.string.settings_post_data_failed_title));
                        builder.setMessage(
                                getResources().getString(
                                        R.string.settings_post_data_failed_message))
                                .setCancelable(true)
                                .setNegativeButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface, int which) {
                                                // Leaving through the superclass skips this class's
                                                // onBackPressed, so no new post starts. The stored
                                                // change flag is still true, so the next visit posts
                                                // again when the user leaves.
                                                SettingsMainActivity.super
                                                        .onBackPressed();
                                                dialogInterface.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.setCancelable(false);
                        alert.show();
                    } catch (Exception ex) {
                        Log.e("UNPD Logs", getClass()
                                + "displayData => " + ex.getMessage());
                    }
                } else {
                    // The static and the stored flag are both cleared, so the next back press on a
                    // new instance leaves without posting.
                    isChangesMade = false;
                    // setting isChangeMade to false because data posted successfully
                    saveIsChangeMadeOffline(false, SettingsMainActivity.this.getApplicationContext());
                    Toast.makeText(SettingsMainActivity.this.getApplicationContext(), SettingsMainActivity.this.getResources()
                            .getString(R.string.settings_post_data_updated_successfully), Toast.LENGTH_LONG).show();

                    // finishing activity after updating data successfully to server.
                    SettingsMainActivity.super.finish();
                }
            }
        });

    }

    private void showRegistrationDialog() {
        // Checks the same flag as onBackPressed, so the dialog appears only while registration is
        // incomplete.
        if (!mSharedPreferences.getBoolean("gcm_is_registration_complete", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    SettingsMainActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(
                    R.string.gcm_registration_dialog_title));
            builder.setMessage(
                    getResources().getString(
                            R.string.gcm_registration_dialog_message))
                    .setCancelable(true)
                    .setPositiveButton(
                            getResources()
                                    .getString(
                                            R.string.gcm_registration_dialog_positive_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // This button only records that registration is in process
                                    // and, if Google Play services are missing, offers to download
                                    // them. The screen stays open and nothing is posted, so the
                                    // user must press back again.
                                    if (UtilMethods.isNetworkAvailable()) {
                                        mEditor.putBoolean(
                                                "gcm_is_registration_in_process",
                                                true);
                                        mEditor.commit();
                                        if (!UtilMethods.isGooglePlayServiceAvailable()) {
                                            UtilMethods
                                                    .showGooglePlayServiceDownloadDialog();
                                        }
                                        Log.d("UNPD Logs", "Notification is not enabled");

                                    } else {
                                        UtilMethods
                                                .showNetworkErrorDialog(SettingsMainActivity.this);
                                    }
                                }
                            }).setNegativeButton(
                            getResources().getString(R.string.gcm_registration_dialog_negative_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    Log.d("UNPD Logs", "User Cancelled Registraction");
                                    dialog.cancel();
                                    // Leaving through the superclass skips the posting in this
                                    // class's onBackPressed. The pending change flag stays stored,
                                    // so a later visit asks again.
                                    SettingsMainActivity.super.onBackPressed();
                                }
                            });
            AlertDialog alert = builder.create();
            // This call overrides the builder's setCancelable(true), so one of the two buttons
            // must be chosen.
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    /**
     * Static and context-based, so it can be called without a SettingsMainActivity instance. It
     * writes the same "pref_settings" file and key that onCreate reads into isChangesMade. The
     * commit finishes the write before the method returns.
     */
    public static void saveIsChangeMadeOffline(final boolean value, Context applicationContext) {
        SharedPreferences sharedPreferences = applicationContext.getApplicationContext()
                .getSharedPreferences("pref_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("pref_settings_ischangemade", value);
        editor.commit();
    }


    @Override
    public void emptyOnClick(View v) {

    }
}
