/*
 * Shows an informational page fetched over HTTP as raw HTML in a WebView, inside the sidebar
 * screen with swipe-to-refresh. onCreate builds the views, opens a blocking progress dialog and
 * calls loadData, which queues one GET operation. The operation's listener hands results to the
 * main thread, where displayData renders the HTML or a dialog reports the failure. A swipe sets
 * isPullToRefreshCall so the next request skips the cache, and cancelling the progress dialog
 * cancels and detaches the operation in flight. The flag and httpOperation are shared between
 * these paths and reset after each result.
 */
package org.UN.PD.MobileApp.about_unpd;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class AboutUNPDMainActivity extends SidebarActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	public TextView txtTitle;
	public ImageView imgBack;
	public ImageView image_reload;
	public ImageView menu;
	private DrawerLayout mDrawerLayout;
	private LinearLayout layoutHeader;
	private HTTPOperation httpOperation;
	private ProgressDialog progess_loading;
	/**
	 * Holds the last decoded response body; the listener writes it and displayData reads it later
	 * on the main thread.
	 */
	private String webData = "";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * True only while a swipe-triggered load is pending; loadData passes its negation as the third
	 * HTTPOperation argument, so a swipe forces a network fetch while the first load may come from
	 * the cache.
	 */
	private boolean isPullToRefreshCall;

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_unpd);
		DataManager.sharedManager().activityStack.add(this);
		txtTitle = (TextView) findViewById(R.id.text_about_unpd);
		// txtTitle must be found before this call, because the overridden setTitle writes straight
		// into it and would throw a NullPointerException otherwise.
		setTitle(getResources().getString(R.string.home_about));
		imgBack = (ImageView) findViewById(R.id.image_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		image_reload = (ImageView) findViewById(R.id.image_reload);
		image_reload.setVisibility(View.GONE);

		layoutHeader = (LinearLayout) findViewById(R.id.layout_header);
		// An empty click listener makes the header clickable, so taps on it are consumed instead
		// of reaching views beneath it.
		layoutHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		menu = (ImageView) findViewById(R.id.image_menu);
		if (UtilMethods.isTablet()) {
			menu.setVisibility(View.VISIBLE);

		} else {
			menu.setVisibility(View.VISIBLE);
		}

		// side bar header setup
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Hands the drawer to SidebarActivity so it can fill the side menu.
		setSideBarList(mDrawerLayout);

		progess_loading = new ProgressDialog(AboutUNPDMainActivity.this);
		progess_loading.setTitle("Loading");
		progess_loading.setMessage("Please Wait...");
		// Only touching outside is blocked; the back key can still cancel the dialog, which runs
		// the cancel listener below.
		progess_loading.setCanceledOnTouchOutside(false);
		progess_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Detaching the listener after cancelling keeps a late response from touching the
				// views, and nulling the field marks that no request is in flight.
				if (httpOperation != null) {
					httpOperation.cancel();
					httpOperation.setListener(null);
					httpOperation = null;
				}
			}
		});
		// Shown before loadData, so it is already visible when any result arrives and dismisses
		// it.
		progess_loading.show();

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.aboutSwipeRefreshLayout);

		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorSchemeColors(Constants.SWIPE_REFRESH_COLORS);

		mWebView = (WebView) findViewById(R.id.pull_refresh_webview);

		// JavaScript is enabled so scripts in the fetched HTML run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new SampleWebViewClient());

		// change font size -webview
		WebSettings webSettings = mWebView.getSettings();
		if (UtilMethods.isTablet()) {
			// Both branches set the same zoom, so text is drawn at 125 percent of normal size on
			// phones and tablets alike.
			webSettings.setTextZoom(125);
		} else {
			webSettings.setTextZoom(125);
		}

		// Runs after the WebView and the swipe layout exist, since the listener callbacks touch
		// both.
		loadData();

		LinearLayout about = (LinearLayout) findViewById(R.id.about);
		about.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("UNPD Logs", "SliderMainActivity SideBar");
				// Returning false only logs the touch and lets it carry on to the views under it.
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// no transition animation
		overridePendingTransition(0, 0);
	}

	protected void loadData() {
		String mURL = Constants.URL_ABOUT_UNPD;

		// GET request, cached for one day unless this is a pull-to-refresh
		httpOperation = new HTTPOperation(mURL,
				HTTPOperation.HTTP_GET, (isPullToRefreshCall == false),
				Constants.DATABASE_EXPIRY_ABOUT);
		Log.i("UNPD Logs", getClass()
				+ "mURL : https://www.un.org/Depts/ptd/unpd-ws/eoi/getEOISettingsCommodityGroups");
		httpOperation.setListener(new HTTPOperationListener() {
			@Override
			public void downloadFinished(final byte[] data,
					final HTTPOperation operation) {
				// Concatenating the array logs its identity, not its contents.
				Log.d("UNPD Logs", "data " + data);
				Log.d("UNPD Logs", "operation " + operation.getResponseCode());

				// The refresh spinner is stopped on the main thread for every finished download,
				// whatever the response code.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {

						mSwipeRefreshLayout.setRefreshing(false);

					}
				});
				// A response code of 200 or 0 is treated as success; any other code leads to the
				// data-not-found dialog below.
				if (operation.getResponseCode() == 200
						|| operation.getResponseCode() == 0) {
					try {

						// Decoded with the platform default charset; a null body throws here and
						// is reported as an error, with the data not found dialog.
						webData = new String(data);
						Log.d("UNPD Logs", "webData " + webData);
						// displayData posts to the main thread, so the progress dialog is
						// dismissed there rather than here.
						displayData();
					} catch (Exception exp) {
						Log.e("UNPD Logs",
								getClass() + "Error " + exp.getMessage());
						AnalyticTracker
								.googleAnalyticSharedManager()
								.reportError(
										"Error while parsing JSON response from server. Reason: "
												+ exp.getMessage());
						exp.printStackTrace();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								progess_loading.dismiss();
								UtilMethods.showDataNotFoundDialog(AboutUNPDMainActivity.this);
							}
						});
					}
				} else {
					Handler handler2 = new Handler(Looper.getMainLooper());
					handler2.post(new Runnable() {
						public void run() {

							mSwipeRefreshLayout.setRefreshing(false);

							progess_loading.dismiss();

							// Clearing the flag and the operation makes the next load use the
							// cache again and stops a later dialog cancel from acting on a
							// finished request.
							isPullToRefreshCall = false;
							httpOperation = null;

							UtilMethods.showDataNotFoundDialog(AboutUNPDMainActivity.this);
						}
					});

				}
				// Cleared at once in this callback, before the posted runnables run, so a later
				// loadData uses the cache unless a new swipe sets the flag again.
				isPullToRefreshCall = false;

			}

			@Override
			public void downloadFailed(final HTTPOperation operation) {
				Log.d("UNPD Logs", "operation " + operation.getResponseCode());

				// A missing connection gets the network error dialog; any other failure gets the
				// data-not-found dialog, with the same cleanup in both cases.
				if (operation.isNetworkNotAvailable()) {

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						public void run() {

							mSwipeRefreshLayout.setRefreshing(false);
							progess_loading.dismiss();
							isPullToRefreshCall = false;
							httpOperation = null;
							UtilMethods.showNetworkErrorDialog(AboutUNPDMainActivity.this);
						}
					});
				} else {

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						public void run() {

							mSwipeRefreshLayout.setRefreshing(false);
							progess_loading.dismiss();
							isPullToRefreshCall = false;
							httpOperation = null;

							UtilMethods.showDataNotFoundDialog(AboutUNPDMainActivity.this);

						}
					});

				}
			}
		});

		// Queued on the shared executor; this method returns at once and results arrive only
		// through the listener.
		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
	}

	private void displayData() {

		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {

			public void run() {
				Log.v("UNPD Logs", getClass() + " displayData " + webData);
				progess_loading.dismiss();

				// Renders the stored HTML string directly rather than loading the URL, so the page
				// has no base URL. Taken as it is, so '#' and '%' in the page are not read as URL
				// encoding.
				mWebView.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);

			}
		});

	}

	/**
	 * Overrides the activity title to write into the header TextView, so txtTitle must be set
	 * before it is called.
	 */
	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	// Blocks navigation away from the loaded page
	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the host handled the URL, so tapping a link loads
			// nothing.
			return true;
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		try {

			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			System.out.println("Exce");
		}
	}

	@Override
	public void onRefresh() {
		// Set before loadData so the new request bypasses the cache.
		isPullToRefreshCall = true;

		loadData();

	}

}
