/*
 * Fetches an XML list of business resources, turns each name and url pair into a list entry and
 * shows it; tapping an entry opens its PDF. loadData queues an HTTPOperation whose listener parses
 * the response, then displayData posts the list and dialog updates to the main looper. The
 * httpOperation and isPullToRefreshCall fields are shared by the request, its callbacks and the
 * cancel paths. onRefresh sets the flag before loadData so that the request and the completion
 * handling both see it, and each download outcome clears httpOperation.
 */
package org.UN.PD.MobileApp.resources;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DoingBusinessWithTheUN extends CommonListActivity {

	private static final String TAG_NAME = "name";
	private static final String TAG_URL = "url";

	/**
	 * Reused across loads and cleared only once parsing starts, so a failed download keeps the
	 * previous entries on screen.
	 */
	private ArrayList<GenericDataObject> dataObjs = new ArrayList<GenericDataObject>();
	private HTTPOperation httpOperation;
	/**
	 * The entry being built between a closing name tag and the closing url tag that follows it.
	 */
	private ResourcesObject obj;
	/**
	 * True from onRefresh until that refresh finishes, whether it succeeds or fails.
	 */
	private boolean isPullToRefreshCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListTitle("Doing Business With The UN");
		mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleOnly);

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		mProgressDialog.show();
		loadData();
	}

	private void loadData() {
		String mURL = "https://data.procurement.example/files/mobile/resources/business.xml";
		// A pull-to-refresh passes false as the third argument, so a refresh is requested
		// differently from the first load.
		httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_RESOURCES_UN_BUSINESS);
		Log.i("UNPD Logs", "mURL : " + mURL);
		httpOperation.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] responseData, HTTPOperation httpOperation) {

				try {
					XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
					XmlPullParser mParser = mFactory.newPullParser();
					mParser.setInput(new ByteArrayInputStream(responseData), null);
					String mText = null;

					int eventType = mParser.getEventType();
					String mTagName = null;
					dataObjs.clear();
					while (eventType != XmlPullParser.END_DOCUMENT) {

						// For a TEXT event getName returns null, so the tag checks below act only
						// on END_TAG events, using the text seen most recently.
						mTagName = mParser.getName();
						mParser.getAttributeValue(null, "value");
						switch (eventType) {
							case XmlPullParser.TEXT:
								mText = mParser.getText();
								break;
							case XmlPullParser.END_TAG:
								break;
							default:
								// Only text and end tags are of interest
								eventType = mParser.next();
								continue;
							}
						/*
						 * New object is created
						 */
						if (mTagName != null && mTagName.equals(TAG_NAME)) {
							obj = new ResourcesObject();
							obj.setName(mText);
						}
						if (mTagName != null && mTagName.equals(TAG_URL)) {
							obj.setUrl(mText);
							dataObjs.add(obj);
						}
						eventType = mParser.next();
					}
					downloadFailed = false;
				} catch (XmlPullParserException e) {
					Log.e("UNPD Logs", "XmlPullParserException " + e.getMessage());
					e.printStackTrace();
					downloadFailed = true;
				} catch (IOException e) {
					Log.e("UNPD Logs", "IOException " + e.getMessage());
					e.printStackTrace();
					downloadFailed = true;
				} catch (Exception e) {
					Log.e("UNPD Logs", "Exception " + e.getMessage());
				e.printStackTrace();
					downloadFailed = true;
				}
				// When parsing throws, the download counts as failed: the failure view shows over
				// whatever entries were built so far.
				displayData();
			}

			@Override
			public void downloadFailed(HTTPOperation httpOperation) {
				// With no network the UI is reset on the main thread and an error dialog is shown;
				// displayData is not called, so the list keeps its entries.
				if(httpOperation.isNetworkNotAvailable())
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if(isPullToRefreshCall)
							{
								refreshCompleted();
							}
							isPullToRefreshCall = false;
							DoingBusinessWithTheUN.this.httpOperation=null;
							UtilMethods.showNetworkErrorDialog(DoingBusinessWithTheUN.this);
						}
					});
					return;
				}
					Log.e("UNPD Logs", getClass() + " downloadFailed " + httpOperation.getResponseCode());
				downloadFailed = true;
				displayData();
			}
		});
		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
	}

	private void displayData() {
		
		// Download callbacks can arrive off the main thread, so every view change is posted to the
		// main looper.
		new Handler(getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				// After showing the failure view this falls through, so the list below is still
				// set from whatever dataObjs holds.
				if(downloadFailed)
				{
					mProgressDialog.dismiss();
					showDownloadFailed();
				}
				if(isPullToRefreshCall)
				{
					refreshCompleted();
					isPullToRefreshCall = false;
				}
				else{
					if(mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();					
					}
					
				}
				// Rebinds the list on every outcome, including a failed parse that built only some
				// entries.
				mPullRefreshListView.setDataObjects(dataObjs, DoingBusinessWithTheUN.this);
				httpOperation = null;
			}
		});
	}

	@Override
	public void onPullFromBottom() {
	}

	@Override
	public void listItemClicked(GenericDataObject obj, int position) {
		AnalyticTracker.googleAnalyticSharedManager().logEvent("Doing Business With The UN : " + ((ResourcesObject)obj).getName(), Constants.kLogKeyViewed);
		// Stops a pending refresh without a toast before leaving for the PDF view.
		cancelOperations(false);
		PDFRenderer.showPDF(this, ((ResourcesObject)obj).getUrl(), Constants.DATABASE_EXPIRY_RESOURCES_UN_BUSINESS);
	}


	@Override
	public void onRefresh() {
		isPullToRefreshCall = true;
		loadData();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("UNPD Logs", "Cancelled Request");
		if(httpOperation!=null)
		{
			httpOperation.cancel();
			httpOperation.setListener(null);
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelOperations(true);
		PDFRenderer.deleteCachedFiles();
	}
	
	private void cancelOperations(boolean showMessage)
	{
		// Only a pull-to-refresh request is cancelled here; a first load still in progress keeps
		// running. Detaching the listener after cancel keeps its callbacks from reaching this
		// screen.
		if(isPullToRefreshCall)
		{
			if(httpOperation!=null)
			{
				httpOperation.cancel();
				httpOperation.setListener(null);
				refreshCompleted();
				if(showMessage)
				{
					Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_SHORT).show();
				}
			}		
		}
	}
}
