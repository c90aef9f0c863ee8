/*
 * Shows an e-mail form for one contact, checks its four fields, posts them as JSON to a send-mail
 * service, and reports the outcome before leaving the screen. onCreate reads the contact name and
 * address from the intent extras and builds the progress dialog, and onStart installs the header.
 * onClick validates the fields and queues the HTTPOperation; its listener records the outcome in
 * postingDataFailed and isRequestCompleted on the callback thread. displayData posts the result to
 * the main thread, but while the cancel confirmation from onCancel is open, isCacelOperationCalled
 * holds the result back until the user picks Continue or Cancel. The scroll and focus callbacks
 * take focus away from fields that have scrolled out of view.
 */
package org.UN.PD.MobileApp.contactUNPD;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.UnsupportedEncodingException;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.custom.controls.CustomScrollListener;
import org.UN.PD.MobileApp.custom.controls.CustomScrollView;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONException;
import org.json.JSONObject;

public class UNPDEmailScreen extends SidebarActivity implements View.OnClickListener, DialogInterface.OnCancelListener, CustomScrollListener, View.OnFocusChangeListener
{

    /**
     * Set when a send is queued, and null again once its result is shown or the no-network dialog
     * appears; the cancel dialog's buttons test it.
     */
    private HTTPOperation httpOperation;
    private EditText edtName;
    private EditText edtEmailID;
    private EditText edtSubject;
    private EditText edtBody;
    private Button btnSend;
    private ImageView imgBack;
    private TextView txtTitle;
    public ImageView menu;
    private String title;
    private DrawerLayout mDrawerLayout;
    private ProgressDialog mProgressDialog;
    /**
     * True when the reply is not JSON whose "success" is true, or when the request failed for a
     * reason other than a missing network.
     */
    private boolean postingDataFailed;
    /**
     * True while the cancel confirmation is open; the result callbacks then skip displayData.
     */
    private boolean isCacelOperationCalled;
    /**
     * Set by every outcome except a missing network; it tells Continue whether to bring the
     * progress dialog back or to show the held result.
     */
    private boolean isRequestCompleted;
    /**
     * Recipient address taken from the intent and sent as the "to" field.
     */
    private String to_emailID;
    private static final String INTENT_CONTACT_NAME = "contact_name";
    private static final String INTENT_CONTACT_EMAILID = "contact_email";
    private CustomScrollView scrollView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_unpd_email_sreen);
        DataManager.sharedManager().activityStack.add(this);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Strait-Regular.ttf");

        // getExtras must not be null, so the screen must be started with both extras, as
        // ContactMainActivity.listItemClicked does.
        title = getIntent().getExtras().getString(INTENT_CONTACT_NAME);
        to_emailID = getIntent().getExtras().getString(INTENT_CONTACT_EMAILID);

        edtName = (EditText) findViewById(R.id.edtContactEmailFormName);
        edtEmailID = (EditText) findViewById(R.id.edtContactEmailFormEmailid);
        edtSubject = (EditText) findViewById(R.id.edtContactEmailFormSubject);
        edtBody = (EditText) findViewById(R.id.edtContactEmailFormBody);

        btnSend = (Button)findViewById(R.id.btnContactUNPDSend);
        btnSend.setOnClickListener(this);
        btnSend.setTextColor(Color.WHITE);
        edtName.setTypeface(font);
        edtEmailID.setTypeface(font);
        edtSubject.setTypeface(font);
        edtBody.setTypeface(font);
        btnSend.setTypeface(font);

        // The body box is taller on tablets: 12 lines against 5.
        if (UtilMethods.isTablet()) {
            edtBody.setLines(12);
        }else{
            edtBody.setLines(5);
        }

        AnalyticTracker.googleAnalyticSharedManager().logEvent("Contact: " + title, "Visited");
        scrollView = (CustomScrollView) findViewById(R.id.scrollView1);
        // Registers this activity so that the scroll callbacks below can clear focus.
        scrollView.setListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSideBarList(mDrawerLayout);
        // With resize mode the keyboard shrinks the window, so the lower fields stay reachable
        // inside the scroll view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Sending Email");
        mProgressDialog.setMessage("Please Wait...");
        // Taps outside cannot cancel the dialog; a back-key cancel reaches onCancel through the
        // listener below.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The header is inflated on every onStart and replaces the one added before.
        RelativeLayout headerLayout =(RelativeLayout)getLayoutInflater().inflate(R.layout.common_header, null);
        // An empty listener makes the header clickable, so taps on it stop there.
        headerLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        txtTitle = (TextView) headerLayout.findViewById(R.id.txtContactEmailFormTitle);
        imgBack = (ImageView) headerLayout.findViewById(R.id.imgContactEmailFormBack);
        if (imgBack != null)
        {
            imgBack.setOnClickListener(this);
        }
        RelativeLayout LayoutHeader = (RelativeLayout)findViewById(R.id.headerRelative);
        TableLayout.LayoutParams param = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        LayoutHeader.removeAllViews();
        LayoutHeader.addView(headerLayout, param);

        // Falls back to a fixed title when no contact name was passed.
        if (TextUtils.isEmpty(title)) {
            txtTitle.setText("Contacts");
        } else {
            txtTitle.setText(title);
        }
        menu = (ImageView) headerLayout.findViewById(R.id.imgContactEmailFormMenu);

        if (UtilMethods.isTablet()) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
        }

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Each field is passed in turn, since any of them may hold the keyboard.
        hideKeyBoard(edtName);
        hideKeyBoard(edtEmailID);
        hideKeyBoard(edtSubject);
        hideKeyBoard(edtBody);

        int id = view.getId();
        if (id == R.id.btnContactUNPDSend) {
                // Every field is checked even after one fails, so all errors show at once; isValid
                // collects the outcome.
                boolean isValid = true;

                if (TextUtils.isEmpty(edtName.getText().toString())) {
                    edtName.setError("Please enter company name");
                    isValid = false;
                } else {
                    edtName.setError(null);
                    // The trimmed text is written back into the field, so the posted JSON carries
                    // trimmed values.
                    edtName.setText(edtName.getText().toString().trim());
                }

                if (TextUtils.isEmpty(edtEmailID.getText().toString())) {
                    edtEmailID.setError("Please enter an e-mail address");
                    isValid = false;
                } else {
                    edtEmailID.setText(edtEmailID.getText().toString().trim());
                    if (UtilMethods.isValidEmail(edtEmailID.getText().toString())) {
                        edtEmailID.setError(null);
                    } else {
                        edtEmailID.setError("Invalid e-mail address");
                        isValid = false;
                    }
                }

                if (TextUtils.isEmpty(edtSubject.getText().toString())) {
                    edtSubject.setError("Please enter the subject");
                    isValid = false;
                } else {
                    edtSubject.setError(null);
                    edtSubject.setText(edtSubject.getText().toString().trim());
                }

                if (TextUtils.isEmpty(edtBody.getText().toString())) {
                     edtBody.setError("Please enter the body");
                    isValid = false;
                } else {
                    edtBody.setError(null);
                    edtBody.setText(edtBody.getText().toString().trim());
                }

                if (isValid) {
                    // Stored in the field before it is queued, so the Cancel button in onCancel
                    // can stop it.
                    httpOperation = new HTTPOperation("https://www.un.org/Depts/ptd/unpd-ws/sendMail", HTTPOperation.HTTP_POST, false, 0.0);
                    Log.i("UNPD Logs", "mURL : https://www.un.org/Depts/ptd/unpd-ws/sendMail");
                    try {
                        JSONObject allDataJSON = new JSONObject();
                        allDataJSON.put("company_name", edtName.getText().toString());
                        allDataJSON.put("emailid", edtEmailID.getText().toString());
                        allDataJSON.put("subject", edtSubject.getText().toString());
                        allDataJSON.put("body", edtBody.getText().toString());
                        allDataJSON.put("to", to_emailID);

                        // The posted body has the shape
                        // {"content":{"company_name":..,"emailid":..,"subject":..,"body":..,"to":..}}.
                        JSONObject tempJSON = new JSONObject();
                        tempJSON.put("content", allDataJSON);
                        String postingData = tempJSON.toString();
                        httpOperation.setPostMessage(postingData);
                    } catch (JSONException e) {
                        Log.e("UNPD Logs", "JSONException " + e.getMessage());
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        Log.e("UNPD Logs", "UnsupportedEncodingException " + e.getMessage());
                        e.printStackTrace();
                    }

                    httpOperation.addHeader("Accept", "application/json");
                    httpOperation.addHeader("Content-type", "application/json");
                    httpOperation.addHeader("User-Agent", "UN Procurement Mobile App 1.0");

                    // The dialog is shown before the request is queued, so cancelling it reaches
                    // onCancel while the request runs.
                    mProgressDialog.show();
                    httpOperation.setListener(new HTTPOperationListener() {
                        @Override
                        public void downloadFinished(byte[] data, HTTPOperation httpOperation) {

                            try {
                                // The reply must be JSON with a boolean "success". Non-JSON, a
                                // missing key or null data throw and count as a failure;
                                // {"success":false} also counts as one.
                                String response = new String(data);
                                JSONObject allDataObj = new JSONObject(response);
                                boolean successValue = allDataObj.getBoolean("success");
                                postingDataFailed = successValue ? false : true;
                            } catch (Exception e) {
                                postingDataFailed = true;
                                Log.e("UNPD Logs", "UNPD Email Screen Exception " + e.getMessage());
                                e.printStackTrace();
                            }
                            // Set before the cancel flag is read, so a later Continue finds the
                            // result ready and shows it.
                            isRequestCompleted = true;
                            if(!isCacelOperationCalled)
                            {
                                displayData();
                            }
                        }

                        @Override
                        public void downloadFailed(HTTPOperation httpOperation) {
                            // With no network, the dialog is dismissed and the network error
                            // dialog is shown on the main thread. isRequestCompleted stays false
                            // and the form stays open for another try.
                            if (httpOperation.isNetworkNotAvailable())
                            {
                                //move to UI thread
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgressDialog != null)
                                        {
                                            mProgressDialog.dismiss();
                                        }
                                        UNPDEmailScreen.this.httpOperation = null;
                                        UtilMethods.showNetworkErrorDialog(UNPDEmailScreen.this);
                                    }
                                });

                            } else {
                                postingDataFailed = true;
                                isRequestCompleted = true;
                                if(!isCacelOperationCalled) {
                                    displayData();
                                }
                            }

                        }
                    });

                    OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);

                }
        } else if (id == R.id.imgContactEmailFormBack) {
                onBackPressed();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The flag is set first, so a reply arriving while this dialog is open is held back
        // instead of closing the screen.
        isCacelOperationCalled = true;
        mProgressDialog.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(
                R.string.contact_unpd_send_email_cancel_title));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.contact_unpd_send_email_cancel_message))
                .setCancelable(true)
                .setPositiveButton("Continue",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.dismiss();
                        // If the request has not finished, the progress dialog comes back. If it
                        // has, the result that was held back is shown now. After the no-network
                        // failure httpOperation is null: its dialog has been shown and the form stays.
                        if(!isRequestCompleted)
                        {
                            if(httpOperation != null)
                            {
                                mProgressDialog.show();
                            }
                        }
                        else
                        {
                            displayData();
                        }
                        isCacelOperationCalled = false;
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        // httpOperation is set to null by displayData and by the no-network path.
                        if(httpOperation != null)
                        {
                            httpOperation.cancel();
                            httpOperation.setListener(null);
                        }
                        dialog.dismiss();
                        // Leaves the screen whether or not a request was still pending.
                        UNPDEmailScreen.super.onBackPressed();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Both outcomes end by leaving the screen: a failure through the OK button of its dialog, a
     * success right after the toast. Nothing happens while the cancel confirmation is open.
     */
    private void displayData()
    {
        //move to UI thread
        Handler displayHandler = new Handler(getMainLooper());
        displayHandler.post(new Runnable()
        {
            public void run()
            {
                // A cancel dialog opened since the reply holds the result back; its "Continue"
                // shows it.
                if(isCacelOperationCalled)
                {
                    return;
                }
                // Clearing the field here keeps the Cancel button in onCancel from cancelling a
                // request that has already finished.
                httpOperation = null;
                mProgressDialog.dismiss();
                if (postingDataFailed) {
                    mProgressDialog.dismiss();
                    // Any exception while building or showing the failure dialog is only logged,
                    // and the screen then stays open.
                    try
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UNPDEmailScreen.this);
                        alertDialogBuilder.setTitle(getResources().getString(
                                R.string.contacts_unpd_email_sending_failed_title));
                        alertDialogBuilder
                                .setMessage(getResources().getString(R.string.contacts_unpd_email_sending_failed_message))
                                .setCancelable(true)
                                .setNegativeButton("OK",new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,int id)
                                    {
                                        UNPDEmailScreen.super.onBackPressed();
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }catch(Exception e)
                    {
                        Log.e("UNPD Logs", getClass()+"displayData => "+e.getMessage());
                    }
                }else{
                    // The toast uses the application context, so it can stay visible after this
                    // screen closes.
                    Toast.makeText(getApplicationContext(), getResources().getString(
                            R.string.contacts_unpd_email_sent), Toast.LENGTH_LONG).show();
                    UNPDEmailScreen.super.onBackPressed();
                }

            }
        });
    }

    /**
     * Hides the soft keyboard bound to the field's window; any exception is logged and ignored.
     */
    private void hideKeyBoard(EditText editText) {
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e)
        {
            Log.e("UNPD Logs", "UNPDEmailScreen hideKeyBoard Exception " + e.getMessage());
        }
    }

    /**
     * Takes focus only from a field that holds it and is no longer visible; invalidate redraws the
     * field in either case.
     */
    private void clearFocusIfNotVisible(EditText e)
    {
        if(e.hasFocus() && !isVisible(e))
        {
            e.clearFocus();
        }
        e.invalidate();
    }

    /**
     * getLocalVisibleRect overwrites scrollBounds with the field's visible part, so the result is
     * whether any part of e is on screen.
     */
    private boolean isVisible(View e)
    {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (e.getLocalVisibleRect(scrollBounds)) {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Runs on every scroll step and when scrolling ends, checking all four fields each time.
     */
    private void clearFocusIfRequired() {
        clearFocusIfNotVisible(edtName);
        clearFocusIfNotVisible(edtBody);
        clearFocusIfNotVisible(edtEmailID);
        clearFocusIfNotVisible(edtSubject);
    }

    @Override
    public void scrollViewAnimating(CustomScrollView view, int l, int t, int oldl, int oldt) {
        clearFocusIfRequired();
    }

    @Override
    public void scrollViewAnimationEnded(CustomScrollView view) {
        clearFocusIfRequired();
    }


    /**
     * Runs both when a view gains focus and when it loses it, so a field that gains focus while
     * out of view loses it at once; the cast needs every view given this listener to be an
     * EditText.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText edt = (EditText) v;
        if (!isVisible(edt))
        {
            edt.clearFocus();
        }
    }
}
