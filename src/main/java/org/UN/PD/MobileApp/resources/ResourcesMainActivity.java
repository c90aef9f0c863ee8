/*
 * Shows a fixed two-row, title-only menu with refresh turned off. Tapping the first row queues a
 * download of the procurement manual feed, takes the first url in it and passes that url to
 * PDFRenderer.showPDF; tapping the second row starts DoingBusinessWithTheUN. httpOperation holds
 * the pending feed request for onCancel, and leaving with back deletes the PDFs the renderer
 * wrote.
 */
package org.UN.PD.MobileApp.resources;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Menu screen of the resources: row 0 opens the procurement manual, whose PDF url is read from
 * the procurement manual XML feed, row 1 opens the Doing Business With The UN list.
 */
public class ResourcesMainActivity extends CommonListActivity {

	/**
	 * Set while the feed request is pending; it is nulled on the main thread once the result
	 * arrives, or on cancel.
	 */
	private HTTPOperation httpOperation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListTitle(getResources().getString(R.string.home_resources));
		mPullRefreshListView.setListType(CustomListView.CustomListType.CustomListTitleOnly);
		ArrayList<GenericDataObject> rows = new ArrayList<>();
		// Row order matters, because listItemClicked chooses the action by position: 0 for this
		// row and 1 for the next.
		rows.add(new DataObject("Procurement Manual", ""));
		rows.add(new DataObject("Doing Business With The UN", ""));
		mPullRefreshListView.setDataObjects(rows, this);
		// DISABLED turns swipe refresh off and leaves load-more unarmed, which is why onRefresh
		// and onPullFromBottom are empty.
		setMode(CustomListView.Mode.DISABLED);
	}

	/**
	 * Reads the first url of the feed's name/url pairs and opens that PDF.
	 */
	private void openProcurementManual() {
		mProgressDialog.show();
		httpOperation = new HTTPOperation(Constants.RESOURCES_PROCUREMENT_MANUAL, HTTPOperation.HTTP_GET, true, Constants.DATABASE_EXPIRY_RESOURCES_PROC_MANUAL);
		httpOperation.setListener(new HTTPOperationListener() {
			@Override
			public void downloadFinished(byte[] data, HTTPOperation operation) {
				String url = null;
				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					parser.setInput(new ByteArrayInputStream(data), null);
					// Stops at the first url element or at the end of the document; a feed with
					// three url elements yields only the first, trimmed of surrounding whitespace.
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && url == null; event = parser.next()) {
						if (event == XmlPullParser.START_TAG && "url".equals(parser.getName())) {
							url = parser.nextText().trim();
						}
					}
				} catch (Exception e) {
					// Null data also ends up here, since ByteArrayInputStream throws on a null
					// array, and url stays null.
					Log.e("UNPD Logs", "ResourcesMainActivity Exception " + e.getMessage());
				}
				final String manualUrl = url;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						httpOperation = null;
						// If no url was found, whether because of a parse error or a feed without
						// one, the download-failed message is shown.
						if (manualUrl == null) {
							showDownloadFailed();
						} else {
							// The PDF itself is cached with the documents expiry, not the feed's
							// expiry.
							PDFRenderer.showPDF(ResourcesMainActivity.this, manualUrl, Constants.DATABASE_EXPIRY_DOCUMENTS);
						}
					}
				});
			}

			@Override
			public void downloadFailed(final HTTPOperation operation) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						httpOperation = null;
						if (operation.isNetworkNotAvailable()) {
							UtilMethods.showNetworkErrorDialog(ResourcesMainActivity.this);
						} else {
							showDownloadFailed();
						}
					}
				});
			}
		});
		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
	}

	@Override
	public void onPullFromBottom() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void listItemClicked(GenericDataObject dataObject, int position) {
		switch (position) {
			case 0:
				// Logged before the download starts, so a failed download is still recorded as
				// viewed.
				AnalyticTracker.googleAnalyticSharedManager().logEvent(Constants.kLogValueResource + dataObject.getTitle(), Constants.kLogKeyViewed);
				openProcurementManual();
				break;
			case 1:
				startActivity(new Intent(this, DoingBusinessWithTheUN.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (httpOperation != null) {
			httpOperation.cancel();
			httpOperation = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removes the PDFs in the folder that showPDF last wrote to.
		PDFRenderer.deleteCachedFiles();
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logged on each start, including each return to this screen from the PDF viewer or the
		// list screen.
		AnalyticTracker.googleAnalyticSharedManager().logVisit("Resources");
	}
}
