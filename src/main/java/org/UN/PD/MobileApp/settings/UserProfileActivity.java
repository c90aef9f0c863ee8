/*
 * Shows an editable vendor profile form of thirteen text fields, filled from the private
 * "pref_settings" preferences file when the screen is created. Saving checks nine mandatory
 * fields, writes all thirteen trimmed values back under the same keys and leaves the screen.
 * Leaving by any route through this class's onBackPressed first hides the keyboard, then compares
 * every field with its stored value. If any differ, it asks before discarding. Dragging the scroll
 * view clears focus from every field.
 */
package org.UN.PD.MobileApp.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * Activity that inherits the navigation drawer from SidebarActivity and listens to touches on its
 * own scroll view to drop field focus.
 */
public class UserProfileActivity extends SidebarActivity
        implements View.OnTouchListener {
    private ImageView imgBack;
    private DrawerLayout mDrawerLayout;
    private EditText edtUNGMID;
    private EditText edtUNPDID;
    private EditText edtLegalComapnyName;
    private EditText edtCompanyContact;
    private EditText edtAddress;
    private EditText edtCity;
    private EditText edtState;
    private EditText edtPostalCode;
    private EditText edtCountry;
    private EditText edtPhoneNumber;
    private EditText edtFaxNumber;
    private EditText edtEmailID;
    private EditText edtCompanyWebstie;
    /**
     * Text colour that doWeHaveUnsavedChanges paints onto each field whose text differs from the
     * stored value.
     */
    private static final String ORANGE = "#FF7F00";
    /**
     * Opened once in onCreate and read by three paths: the initial fill, the save handler's keys
     * and the unsaved-changes comparison.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is made in onCreate and reused for every save; nothing reaches the file until
     * commit is called.
     */
    private SharedPreferences.Editor mEditor;
    private Button btnSave;
    /**
     * The scroll view is the only view given this activity as its touch listener, so onTouch sees
     * only drags on the form.
     */
    private ScrollView mScrollView;
    private RelativeLayout relativeHeader;
    public ImageView menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_user_profile);
        // Registers this instance on the activity stack that DataManager shares across screens.
        DataManager.sharedManager().activityStack.add(UserProfileActivity.this);
        // The font is loaded once from the app assets and reused for all thirteen fields and the
        // save button.
        final Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/Strait-Regular.ttf");
        mScrollView=(ScrollView) this.findViewById(R.id.scroll_user_profile_details);
        // Lets onTouch clear field focus while the user scrolls.
        mScrollView.setOnTouchListener(this);
        // The same file holds all the user profile keys.
        mSharedPreferences = getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        imgBack = (ImageView) findViewById(R.id.imgSettingsUserProfileBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through this class's onBackPressed, so the back arrow gets the same
                // keyboard hiding and unsaved-changes prompt as the system back key.
                onBackPressed();
            }
        });        mDrawerLayout = (DrawerLayout) this
                .findViewById(R.id.drawer_layout);
        // Passes the drawer to the parent's sidebar setup.
        setSideBarList(mDrawerLayout);
        edtUNGMID = (EditText) this.findViewById(R.id.edtSettingsUNGMVendorID);
        edtUNPDID = (EditText) this.findViewById(R.id.edtSettingsUNPDVendorID);
        edtLegalComapnyName = (EditText) this.findViewById(R.id.edtSettingsLegalCompanyName);
        edtCompanyContact = (EditText) this.findViewById(R.id.edtSettingsCompanyContact);
        edtAddress = (EditText) this.findViewById(R.id.edtSettingsAddress);
        edtCity = (EditText) this.findViewById(R.id.edtSettingsCity);
        edtState = (EditText) this.findViewById(R.id.edtSettingsState);
        edtPostalCode = (EditText) this.findViewById(R.id.edtSettingsPostalCode);
        edtCountry = (EditText) this.findViewById(R.id.edtSettingsCountry);
        edtPhoneNumber = (EditText) this.findViewById(R.id.edtSettingsPhoneNumber);
        edtFaxNumber = (EditText) this.findViewById(R.id.edtSettingsFaxNumber);
        edtEmailID = (EditText) this.findViewById(R.id.edtSettingsEmailAddress);

        edtCompanyWebstie = (EditText) this.findViewById(R.id.edtSettingsCompanyWebsite);
        // Each getString defaults to "", so a key never saved shows an empty field. The same ""
        // default is used in doWeHaveUnsavedChanges, so a fresh install counts as unchanged until
        // the user types.
        edtUNGMID.setText(mSharedPreferences.getString("pref_settings_user_profile_ungm_id",""));
        edtUNPDID.setText(mSharedPreferences.getString("pref_settings_user_profile_unpd_id",""));
        edtLegalComapnyName.setText(mSharedPreferences.getString("pref_settings_user_profile_legal_company_name",""));
        edtCompanyContact.setText(mSharedPreferences.getString("pref_settings_user_profile_company_contact",""));
        edtAddress.setText(mSharedPreferences.getString("pref_settings_user_profile_address",""));
        edtCity.setText(mSharedPreferences.getString("pref_settings_user_profile_city",""));
        edtState.setText(mSharedPreferences.getString("pref_settings_user_profile_state",""));
        edtPostalCode.setText(mSharedPreferences.getString("pref_settings_user_profile_postal_code",""));
        edtCountry.setText(mSharedPreferences.getString("pref_settings_user_profile_country",""));
        edtPhoneNumber.setText(mSharedPreferences.getString("pref_settings_user_profile_phone_number",""));
        edtFaxNumber.setText(mSharedPreferences.getString("pref_settings_user_profile_fax_number",""));
        edtEmailID.setText(mSharedPreferences.getString("pref_settings_user_profile_email_id",""));
        edtCompanyWebstie.setText(mSharedPreferences.getString("pref_settings_user_profile_company_website",""));
        edtUNGMID.setTypeface(typeface);
        edtUNPDID.setTypeface(typeface);
        edtLegalComapnyName.setTypeface(typeface);
        edtCompanyContact.setTypeface(typeface);
        edtAddress.setTypeface(typeface);
        edtCity.setTypeface(typeface);
        edtState.setTypeface(typeface);
        edtPostalCode.setTypeface(typeface);
        edtCountry.setTypeface(typeface);
        edtPhoneNumber.setTypeface(typeface);
        edtFaxNumber.setTypeface(typeface);
        edtEmailID.setTypeface(typeface);
        edtCompanyWebstie.setTypeface(typeface);

        relativeHeader = (RelativeLayout)findViewById(R.id.settings_header);
        // Setting a click listener makes the header clickable, so taps on it are consumed there
        // instead of reaching views behind it.
        relativeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        menu = (ImageView) UserProfileActivity.this
                .findViewById(R.id.image_menu);
        if (UtilMethods.isTablet()) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
        }

        btnSave = (Button) findViewById(R.id.btnContactUNPDSend);
        btnSave.setTextColor(Color.WHITE);
        btnSave.setTypeface(typeface);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Every check still runs
                // so that every empty mandatory field shows its own error at once.
                boolean hasErrors = false;
                // Text is trimmed before the length test, so a field holding only spaces counts as
                // empty. The setText("") then clears those spaces before the error is attached.
                // Example: "   " gives length 0, and the field is emptied and flagged.
                if (edtUNGMID.getText().toString().trim().length() == 0) {
                    edtUNGMID.setText("");
                    edtUNGMID.setError("Provide an UNGM ID");

                    hasErrors = true;
                }
                if (edtLegalComapnyName.getText().toString().trim().length() ==0) {
                    edtLegalComapnyName
                            .setText("");
                    edtLegalComapnyName.setError("Provide a Company Name");
                    hasErrors = true;
                }
                if (edtCompanyContact.getText().toString().trim().length() ==0) {
                    edtCompanyContact
                            .setText("");
                    edtCompanyContact.setError("Provide a Company Contact");
                    hasErrors = true;
                }
                if (edtAddress.getText().toString().trim().length() ==0) {
                    edtAddress
                            .setText("");
                    edtAddress.setError("Provide an Address");
                    hasErrors = true;
                }
                if (edtCity.getText().toString().trim().length() ==0) {
                    edtCity
                            .setText("");
                    edtCity.setError("Provide a City");
                    hasErrors = true;
                }
                if (edtPostalCode.getText().toString().trim().length() ==0) {
                    edtPostalCode
                            .setText("");
                    edtPostalCode.setError("Provide a Postal Code");
                    hasErrors = true;
                }
                if (edtCountry.getText().toString().trim().length() ==0) {
                    edtCountry
                            .setText("");
                    edtCountry.setError("Provide a Country");
                    hasErrors = true;
                }
                if (edtPhoneNumber.getText().toString().trim().length() ==0) {
                    edtPhoneNumber
                            .setText("");
                    edtPhoneNumber.setError("Provide a Phone Number");
                    hasErrors = true;
                }
                // The empty check and the format check below both run. If both flag the email
                // field, the second setError replaces the first, so only the format message shows.
                if (edtEmailID.getText().toString().trim().length() == 0) {
                    edtEmailID.setText("");
                    edtEmailID.setError("Provide an e-mail address");

                    hasErrors = true;
                }
                // The text is passed untrimmed to UtilMethods.isValidEmail, while the value saved
                // at 211 is trimmed.
                if (UtilMethods.isValidEmail(edtEmailID.getText().toString()) == false) {
                    edtEmailID.setError("Please provide a valid e-mail address");
                    hasErrors = true;
                }
                // Values are stored trimmed, so "Paris " is saved as "Paris". The UNPD ID, state,
                // fax and website fields are never checked and may be saved empty.
                if (!hasErrors) {
                    mEditor.putString("pref_settings_user_profile_ungm_id",edtUNGMID.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_unpd_id", edtUNPDID.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_legal_company_name", edtLegalComapnyName.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_company_contact", edtCompanyContact.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_address", edtAddress.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_city", edtCity.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_state", edtState.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_postal_code", edtPostalCode.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_country", edtCountry.getText().toString().trim().trim());
                    mEditor.putString("pref_settings_user_profile_phone_number", edtPhoneNumber.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_fax_number", edtFaxNumber.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_email_id", edtEmailID.getText().toString().trim());
                    mEditor.putString("pref_settings_user_profile_company_website", edtCompanyWebstie.getText().toString().trim());
                    // commit writes to the file synchronously before the screen closes, so the
                    // next screen to read these keys sees the new values.
                    mEditor.commit();
                    Toast.makeText(getApplicationContext(),"User Details Saved Successfully",Toast.LENGTH_LONG).show();
                    // Calls the parent's onBackPressed directly, skipping this class's override.
                    // The saved values now match the fields anyway, so no discard prompt would be
                    // needed.
                    UserProfileActivity.super.onBackPressed();
                } else {
                    // Nothing is written when any check fails; the inline errors set above tell
                    // the user which fields to fix.
                    Toast.makeText(getApplicationContext(), "Please Fill all the mandatory Details", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Every exit that goes through here ends either in the parent's onBackPressed or in a dialog
     * that may lead to it.
     */
    @Override
    public void onBackPressed() {
        // Each field asks to hide the soft keyboard through its own window token; any failure is
        // only logged, so the back handling still runs.
        hideKeyBoard(edtUNGMID);
        hideKeyBoard(edtUNPDID);
        hideKeyBoard(edtLegalComapnyName);
        hideKeyBoard(edtCompanyContact);
        hideKeyBoard(edtAddress);
        hideKeyBoard(edtCity);
        hideKeyBoard(edtState);
        hideKeyBoard(edtPostalCode);
        hideKeyBoard(edtCountry);
        hideKeyBoard(edtPhoneNumber);
        hideKeyBoard(edtFaxNumber);
        hideKeyBoard(edtEmailID);
        hideKeyBoard(edtCompanyWebstie);
        // This call also paints changed fields orange, so the dialog appears with the edited
        // fields already highlighted.
        if (doWeHaveUnsavedChanges()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserProfileActivity.this);
            alertDialog.setTitle("Unsaved Changes");
            alertDialog.setCancelable(false);
            // setCancelable(true) comes later in the chain than setCancelable(false) above and is
            // the value the dialog ends up with, so the back key can dismiss it and keep the
            // screen open.
            alertDialog
                    .setMessage("There are some unsaved changes. Do you want to discard your changes")
                    .setCancelable(true)
                    .setPositiveButton("Discard", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Uses the parent's handler, not this override, so choosing
                                    // Discard closes the screen without running the comparison
                                    // again.
                                    UserProfileActivity.super.onBackPressed();
                                }
                            }).setNegativeButton("Cancel", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only closes the dialog. The fields keep their edits and stay
                                    // orange, because nothing resets their text colour.
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
        else {
            super.onBackPressed();
        }
    }
    /**
     * Each field is compared with its stored string on its own, with no early return, so every
     * changed field gets coloured and not just the first one found.
     */
    private boolean doWeHaveUnsavedChanges() {
        boolean changesMade=false;
        // The raw text is compared untrimmed against the trimmed value that save stores. If
        // "Paris" is stored and the field holds "Paris ", equals fails, the field turns orange and
        // the method reports a change.
        if(!edtUNGMID.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_ungm_id",""))) {
            edtUNGMID.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtUNPDID.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_unpd_id",""))) {
            edtUNPDID.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtLegalComapnyName.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_legal_company_name",""))) {
            edtLegalComapnyName.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtCompanyContact.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_company_contact",""))) {
            edtCompanyContact.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtAddress.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_address",""))) {
            edtAddress.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtCity.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_city",""))) {
            edtCity.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtState.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_state",""))) {
            edtState.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtPostalCode.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_postal_code",""))) {
            edtPostalCode.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtCountry.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_country",""))) {
            edtCountry.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtPhoneNumber.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_phone_number",""))) {
            edtPhoneNumber.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtFaxNumber.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_fax_number",""))) {
            edtFaxNumber.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtEmailID.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_email_id",""))) {
            edtEmailID.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        if(!edtCompanyWebstie.getText().toString().equals(mSharedPreferences.getString("pref_settings_user_profile_company_website",""))) {
            edtCompanyWebstie.setTextColor(Color.parseColor(ORANGE));
            changesMade=true;
        }
        // True when at least one of the thirteen fields differs from its stored value; with no
        // saved keys and all fields empty, it is false.
        return changesMade;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_MOVE) {
            edtUNGMID.clearFocus();
            edtUNPDID.clearFocus();
            edtLegalComapnyName.clearFocus();
            edtCompanyContact.clearFocus();
            edtAddress.clearFocus();
            edtCity.clearFocus();
            edtState.clearFocus();
            edtPostalCode.clearFocus();
            edtCountry.clearFocus();
            edtPhoneNumber.clearFocus();
            edtFaxNumber.clearFocus();
            edtEmailID.clearFocus();
            edtCompanyWebstie.clearFocus();
        }
        // Returning false leaves the event unconsumed, so the scroll view still handles it and
        // scrolls.
        return false;
    }
    /**
     * The window token is the only thing taken from the field, so the call applies to that field's
     * window.
     */
    private void hideKeyBoard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        catch (Exception e) {
            Log.e("UNPD Logs", "UserProfileActivity hideKeyBoard Exception " + e.getMessage());
        }
    }
}
