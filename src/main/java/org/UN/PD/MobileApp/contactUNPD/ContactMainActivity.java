/*
 * Loads a contact list from an XML feed, turns it into ContactObject entries and shows them in the
 * pull-to-refresh list; tapping an entry opens UNPDEmailScreen with that entry's title and
 * subtitle. onCreate shows the progress dialog and calls loadData, which queues an HTTPOperation.
 * The operation's listener parses the reply on the callback thread and then calls displayData,
 * which posts the UI work to the main looper. The isPullToRefreshCall flag and the httpOperation
 * field are shared across these steps. The flag decides whether the progress dialog or the refresh
 * indicator is ended, and the field is cleared once a result is shown, so a later cancel finds
 * nothing pending.
 */
package org.UN.PD.MobileApp.contactUNPD;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactMainActivity extends CommonListActivity
{

    /**
     * Element names whose end tags drive the parse: a closing heading starts a new contact, and a
     * closing emails completes it and adds it to the list.
     */
    private static final String TAG_EMAILS = "emails";
    private static final String TAG_HEADING = "heading";
    private HTTPOperation httpOperation;
    /**
     * True only from onRefresh until that request ends; it picks the refresh indicator over the
     * progress dialog when finishing, and it turns the third HTTPOperation argument to false.
     */
    private boolean isPullToRefreshCall;
    /**
     * Refilled in place by each parse, and the same list instance is handed to the list view every
     * time.
     */
    private ArrayList<GenericDataObject> dataObjs = new ArrayList<GenericDataObject>();
    /**
     * Contact being built: created at a heading end tag and added to dataObjs at the next emails
     * end tag.
     */
    private ContactObject mContactObject;
    /**
     * These keys must match the ones UNPDEmailScreen reads in its onCreate.
     */
    private static final String INTENT_CONTACT_NAME = "contact_name";
    private static final String INTENT_CONTACT_EMAILID = "contact_email";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setListTitle("Contact Us");
        this.mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleOnly);

        mProgressDialog.show();
        loadData();
    }


    private void loadData()
    {
        String mURL = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/contacts/contacts.xml";

        // The third argument is true for the first load and false for a pull-to-refresh; the last
        // one passes the contacts expiry constant.
        httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_CONTACTS);
        Log.i("UNPD Logs", "mURL : " + mURL);
        httpOperation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] data, HTTPOperation httpOperation) {
                try {
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(new ByteArrayInputStream(data), null);
                    int eventType = parser.getEventType();
                    // Clearing before the loop makes a refresh replace the list rather than append
                    // to it; if parsing stops at an error, the list keeps only the entries read so
                    // far.
                    dataObjs.clear();
                    String text = null;

                    // Example: for <heading>Sales</heading><emails>x@y</emails>, TEXT stores
                    // "Sales", the heading end tag creates a contact named Sales, TEXT stores
                    // "x@y", and the emails end tag sets the address and adds the contact.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String name = parser.getName();
                        parser.getAttributeValue(null, "value");

                        // only text and end tag events are evaluated
                        switch (eventType) {
                            // XmlPullParser returns a null name for TEXT events, so the tag checks
                            // below act only on end tags.
                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                break;

                            case XmlPullParser.END_TAG:
                                break;

                            // Start tags and every other event skip the checks below; the parser
                            // is advanced here because continue bypasses the next() at the loop's
                            // end.
                            default:
                                eventType = parser.next();
                                continue;
                        }

                        // The contact's name is the last text read before its closing heading tag.
                        if (name != null && name.equals(TAG_HEADING)) {
                            mContactObject = new ContactObject();
                            mContactObject.setName(text);
                        }
                        if(name != null && name.equals(TAG_EMAILS))
                        {
                            mContactObject.setEmailID(text);
                            dataObjs.add(mContactObject);
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    Log.e("UNPD Logs", "XmlPullParserException " + e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("UNPD Logs", "IOException " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("UNPD Logs", "Exception " + e.getMessage());
                    e.printStackTrace();
                }
                // Also reached after a parse error, so the entries parsed so far are shown instead
                // of the failure message.
                downloadFailed = false;
                displayData();
            }

            @Override
            public void downloadFailed(HTTPOperation httpOperation) {
                //check for network problem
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
                            if (isPullToRefreshCall)
                                refreshCompleted();
                            isPullToRefreshCall = false;
                            ContactMainActivity.this.httpOperation = null;
                            UtilMethods.showNetworkErrorDialog(ContactMainActivity.this);
                        }
                    });

                } else {
                    // Any other failure is flagged so that displayData shows the failure message.
                    Log.e("UNPD Logs", getClass() + " downloadFailed " + httpOperation.getResponseCode());
                    downloadFailed = true;
                    displayData();
                }
            }
        });
        OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
    }

    /**
     * Runs on the main thread for both success and failure: it ends the progress dialog or the
     * refresh indicator, then rebinds the list.
     */
    private void displayData()
    {
        //move to UI thread
        Handler displayHandler = new Handler(getMainLooper());
        displayHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadFailed) {
                    mProgressDialog.dismiss();
                    showDownloadFailed();
                }
                if (isPullToRefreshCall) {
                    refreshCompleted();
                    isPullToRefreshCall = false;
                }else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
                // Runs after a failure too, so the list then shows whatever dataObjs held from the
                // last parse.
                mPullRefreshListView.setDataObjects(dataObjs, ContactMainActivity.this);
                // Clearing the field marks that no request is pending, so onCancel and
                // cancelOperations do nothing afterwards.
                httpOperation = null;
            }
        });
    }

    @Override
    public void listItemClicked(GenericDataObject dataObj, int position) {
        // Stops a pending pull-to-refresh before this screen is left.
        cancelOperations(false);
        Intent mIntent = new Intent(this, UNPDEmailScreen.class);
        mIntent.putExtra(INTENT_CONTACT_NAME, dataObj.getTitle());
        mIntent.putExtra(INTENT_CONTACT_EMAILID, dataObj.getSubTitle());

        startActivity(mIntent);
    }

    @Override
    public void onPullFromBottom() {

    }
    @Override
    public void onRefresh()
    {
        // The flag is set before loadData so that the HTTPOperation constructor and both callbacks
        // treat this load as a refresh.
        this.isPullToRefreshCall = true;
        loadData();
    }
    @Override
    public void onCancel(DialogInterface dialog)
    {
        Log.d("UNPD Logs", "Cancelled Request");
        // The field is null once a result has been shown or the no-network path has run, so a late
        // cancel only logs.
        if (this.httpOperation != null)

        {
            this.httpOperation.cancel();
            this.httpOperation.setListener(null);
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        cancelOperations(true);
    }
    /**
     * Acts only while a pull-to-refresh request is pending; it ends the refresh indicator here
     * because the listener that would reach displayData has been detached.
     */
    private void cancelOperations(boolean shouldDismiss)
    {
        //cancel current http operation
        if(isPullToRefreshCall){
            if (this.httpOperation != null)
            {
                this.httpOperation.cancel();
                this.httpOperation.setListener(null);
                refreshCompleted();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();

            }
        }

    }
}
