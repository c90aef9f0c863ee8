/*
 * Loads one year's per-country totals and shows them as a pie chart, paired with a page slider in
 * portrait or a sectioned list in landscape. The layout is picked once in onCreate from the
 * display's width and height. loadPieChartData queues an HTTP request. Its listener parses the
 * JSON into dataObjects (twenty ranked entries plus one summed "Others" entry) and otherObjs, then
 * calls displayData, which refills the chart and the slider or list on the main thread. Picking a
 * slice, page or row moves the other views to match and records the index in the static
 * lastItemSeleced, which displayData restores after each chart animation.
 */
package org.UN.PD.MobileApp.statistics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.PinnedAdapter;
import org.UN.PD.MobileApp.customlist.PinnedSectionListView;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the progress dialog's cancel listener, so cancelling the dialog stops the pending
 * request.
 */
public class CountryDetailsActivity extends SidebarActivity implements
		DialogInterface.OnCancelListener {

	// for page slider
	private ViewPager viewpager;

	// for customlist
	private PinnedSectionListView mListView;
	/**
	 * Landscape only. Row positions run one ahead of slice indices because row 0 is the "Top 20"
	 * section header.
	 */
	private PinnedAdapter mPinnedSectionListAdapter;

	// for piechart
	private PieChart mChart;

	/**
	 * Created once in onCreate; displayData builds a new one only if it is null.
	 */
	private PCAdapter pcAdapter;

	private static final int PIE_CHART_ANIMATION_TIME = 1500;

	/**
	 * Slice order of the chart. After a full parse it holds twenty countries and then "Others", so
	 * the last index, 20, is the Others slice.
	 */
	private ArrayList<PCObject> dataObjects = new ArrayList<PCObject>();

	/**
	 * Countries from the "others" array with a positive value; they fill the landscape list's
	 * Others section and are passed to StatisticsDetailList.
	 */
	private ArrayList<PCObject> otherObjs = new ArrayList<PCObject>();

	/**
	 * Starts at -1, so the first onResume still applies a currentSelection of 0.
	 */
	private int lastSelection = -1;

	/**
	 * Built on the first portrait display and only notified afterwards, since dataObjects is
	 * cleared and refilled in place rather than replaced.
	 */
	private CustomPageAdapter adapter;

	/**
	 * Set to null after a failure, so onCancel then has nothing to cancel.
	 */
	private HTTPOperation httpOperation;

	// for progress Dialog
	private ProgressDialog mProgressDialog;

	private TextView txtTitle;

	private ImageView imgBackButton, imgStatsList, imgRefresh;

	/**
	 * Set by the refresh button and cleared when the request finishes or fails.
	 */
	private boolean isRefreshCall = false;

	/**
	 * Only decides portrait locking; the layout itself follows isLandscape.
	 */
	boolean isTablet;
	/**
	 * In landscape viewpager stays null; in portrait mListView and mPinnedSectionListAdapter stay
	 * null. Code that touches them checks this flag or null first.
	 */
	boolean isLandscape;

	private DrawerLayout mDrawerLayout;
	public ImageView menu;


	/**
	 * Consumed once by onResume to play the fade transition.
	 */
	public static boolean showSlideAnim = false;

	/**
	 * Set outside this class; onResume moves chart and pager there when it differs from
	 * lastSelection, and -1 disables this.
	 */
	public static int currentSelection = 0;

	/**
	 * If the intent has no "year" extra, the title and query string contain "null".
	 */
	String year;

	int position;

	/**
	 * Static, so it outlives this activity instance and is reapplied after every reload.
	 */
	public static int lastItemSeleced = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isTablet = UtilMethods.isTablet();

		// Phones are fixed to portrait before the layout is chosen; tablets can get either layout.
		if (isTablet == false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);

		// Square displays fall into the portrait branch.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.statistics_piechart_landscape);
			Log.v("UNPD Logs", "layout statistics_piechart_landscape");

			imgRefresh = (ImageView) findViewById(R.id.imgStaticsPieChartLandRefresh);

			isLandscape = true;

		} else {
			setContentView(R.layout.statistics_piechart);
			Log.v("UNPD Logs", "layout statistics_piechart");

			imgRefresh = (ImageView) findViewById(R.id.imgStaticsPieChartPotraitRefresh);
			imgStatsList = (ImageView) findViewById(R.id.imgStaticsPieChartPotraitListViewIcon);
			isLandscape = false;

			// The list icon exists only in the portrait layout.
			imgStatsList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(CountryDetailsActivity.this,
							StatisticsDetailList.class);
					i.putExtra("isCountryList", true);
					i.putExtra("screen_title",
							txtTitle.getText());
					startActivity(i);
				}
			});

		}
		DataManager.sharedManager().activityStack.add(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		setSideBarList(mDrawerLayout);

		menu = (ImageView) findViewById(R.id.image_menu);

		if (UtilMethods.isTablet()) {

			menu.setVisibility(View.VISIBLE);

		} else {
			menu.setVisibility(View.VISIBLE);
		}

		
		year = this.getIntent().getStringExtra("year");

		txtTitle = (TextView) findViewById(R.id.txtStaticsPieChartTitle);
		txtTitle.setText("By Country/Territory" + " - " + year);

		imgBackButton = (ImageView) findViewById(R.id.imgStaticsPieChartBack);
		imgBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		
		txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		// Outside touches do not close the dialog, but the back key still cancels it and triggers
		// onCancel.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("Loading");
		mProgressDialog.setMessage("Please Wait...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(this);

		//Initialization of view for PieChart
		
		mChart = (PieChart) findViewById(R.id.statistics_pieChart);
		mChart.setDrawYValues(true);
		mChart.setDrawCenterText(false);
		mChart.setDrawHoleEnabled(false);
		mChart.setRotationAngle(0);
		mChart.setDrawXValues(true);

		mChart.setRotationEnabled(true);
		mChart.setUsePercentValues(true);
		mChart.setDrawLegend(false);
		mChart.setRotationEnabled(false);

		mChart.setDescription("");

		// The adapter starts with the still-empty list, so the chart is blank until data arrives.
		pcAdapter = new PCAdapter(this, mChart);

		pcAdapter.setElementsArray(dataObjects);
		mChart.invalidate();

		mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex) {

				// Slice x maps to row x+1. The Others slice (20) maps to row 21, the Others
				// header, so the list scrolls to dataObjects.size(); other slices scroll to row x,
				// one above the item, keeping it in view.
				if (isLandscape) {

					mPinnedSectionListAdapter.setSelectedItem(e.getXIndex() + 1);

					if (e.getXIndex() + 1 >= dataObjects.size()) {

						mListView.smoothScrollToPositionFromTop(
								dataObjects.size(), 0);
					} else {

						mListView
								.smoothScrollToPositionFromTop(e.getXIndex(), 0);
					}
				} else {
					// Pages match slice indices one to one; the page change then highlights the
					// slice again through onPageSelected.
					viewpager.setCurrentItem(e.getXIndex(), true);
				}
				lastItemSeleced = e.getXIndex();

			}

			@Override
			public void onNothingSelected() {

			}
		});

		//Initialization of View for ListView
		if (isLandscape) {

			if (mPinnedSectionListAdapter == null) {

				mPinnedSectionListAdapter = new PinnedAdapter(this,
						R.layout.statistics_piechart_listview_row);
			}
			mListView = (PinnedSectionListView) findViewById(R.id.statistics_listview);
			mListView.setVerticalFadingEdgeEnabled(false);

			mListView.setAdapter(mPinnedSectionListAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int pos, long id) {

					// Row 0 is the "Top 20" header and is ignored. Example: row 5 highlights slice
					// 4. Row 21 (Others header) or any row below it highlights slice 20, the
					// Others slice.
					if (pos > 0) {
						// Clears any earlier highlight before the new one.
						mChart.highlightValue(-1, 0);
						if (pos >= dataObjects.size()) {

							mChart.highlightValue(dataObjects.size() - 1, 0);
							lastItemSeleced = dataObjects.size() - 1;
						} else {

							mChart.highlightValue(pos - 1, 0);
							lastItemSeleced = pos - 1;

						}
						mPinnedSectionListAdapter.setSelectedItem(pos);
					}

				}
			});
		} else {

			viewpager = (ViewPager) findViewById(R.id.statistics_pager);

			// Side padding with clipping off lets the neighbouring pages show at the edges;
			// tablets get wider padding.
			if (UtilMethods.isTablet()) {
				viewpager.setClipToPadding(false);
				viewpager.setPadding(80, 0, 80, 0);
			} else {
				viewpager.setClipToPadding(false);
				viewpager.setPadding(50, 0, 50, 0);
			}

			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) {

					mChart.highlightValue(pos, 0);
					lastItemSeleced = pos;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			viewpager.setOnTouchListener(new View.OnTouchListener() {
				// sens is the largest horizontal movement, in pixels, that still counts as a tap.
				float oldX = 0, newX = 0, sens = 5;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						oldX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						newX = event.getX();
						// a tap (no swipe) on the last page opens the full list at the others section
						if (Math.abs(oldX - newX) < sens) {

							// The last page is the Others slice; tapping it opens the full list,
							// with moveToOthers set so it starts at the others section.
							if (viewpager.getCurrentItem() == dataObjects
									.size() - 1) {

								Intent i = new Intent(CountryDetailsActivity.this,
										StatisticsDetailList.class);
								StatisticsDetailList.moveToOthers = true;
								i.putExtra("isCountryList",
										true);
								i.putExtra("screen_title",
										txtTitle.getText());
								startActivity(i);
							}

							// Returning true consumes the tap; swipes reset the coordinates and
							// return false so the pager still pages.
							return true;
						}
						oldX = newX = 0;
						break;
					}
					return false;
				}

			});

		}

		// The flag is set before loading so the new request is built as a refresh.
		imgRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isRefreshCall = true;
				loadPieChartData();
			}
		});

		loadPieChartData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showSlideAnim) {
			overridePendingTransition(R.anim.stats1_alpha_exit,
					R.anim.stats1_alpha_enter);
			showSlideAnim = false;
		}

		Log.d("UNPD Logs", "currentSelection " + currentSelection);

		// Runs in portrait only, because viewpager is null in landscape.
		if (mChart != null && viewpager != null) {
			if (currentSelection != -1 && lastSelection != currentSelection) {

				mChart.highlightValue(currentSelection, 0);
				viewpager.setCurrentItem(currentSelection, true);
				lastSelection = currentSelection;
			}

		}

	}

	/**
	 * Builds the request for the current year, attaches a listener, queues it on the shared
	 * multi-executor and shows the progress dialog. Each callback's UI work is posted to the main
	 * looper.
	 */
	private void loadPieChartData() {

		String requestUrl = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getCountryDataMetaData?year="
				+ year;

		// cached for 30 days unless this is a refresh
		httpOperation = new HTTPOperation(requestUrl, HTTPOperation.HTTP_GET, !isRefreshCall, Constants.DATABASE_EXPIRY_PROCUREMENT_COUNTRY);

		httpOperation.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] receivedData,
					HTTPOperation operation) {

				// Both lists are cleared first. A parse error leaves them partly filled, and
				// displayData still runs.
				dataObjects.clear();
				otherObjs.clear();
				isRefreshCall = false;
				try {

					JSONObject cwObject = new JSONObject(new String(
							receivedData));

					JSONObject tempObj;

					// top 20
					for (int i = 0; i < 20; i++) {

						// Entries are keyed "0" to "19"; a missing key throws and skips the rest,
						// including the Others entry.
						tempObj = cwObject.getJSONObject("" + i);

						PCObject pcObj = new PCObject(
								tempObj.getString("country"),
								tempObj.getString("total"));

						dataObjects.add(pcObj);
					}

					JSONArray othersArray = cwObject.getJSONArray("others");

					double sum = 0;
					// The sum counts every total, even those left out of otherObjs. Example:
					// totals 5, 0 and 3 give two otherObjs and an Others value of 8.
					for (int i = 0; i < othersArray.length(); i++) {

						tempObj = othersArray.getJSONObject(i);
						PCObject pcObj = new PCObject(
								tempObj.getString("country"),
								tempObj.getString("total"));
						if (pcObj.getValue() > 0) {
							otherObjs.add(pcObj);
						}

						sum = sum
								+ Double.parseDouble(tempObj.getString("total"));
					}

					// Appended last, so Others is always the final slice when parsing completes.
					PCObject othersObj = new PCObject(
                            "Others", sum);
					dataObjects.add(othersObj);

				} catch (Exception e) {
					Log.e("UNPD Logs", getClass() + "Exception "
							+ e.getMessage());
					e.printStackTrace();
				}

				if (isRefreshCall) {
					CommodityDetailsActivity.lastItemSeleced = 0;
					CommodityDetailsActivity.currentSelection = 0;
				}

				displayData();

			}

			@Override
			public void downloadFailed(final HTTPOperation operation) {
				// A missing network shows the shared error dialog; any other failure logs the
				// response code and shows a "Request Failed" alert.
				if (operation.isNetworkNotAvailable()) {
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							isRefreshCall = false;
							httpOperation = null;
							UtilMethods
									.showNetworkErrorDialog(CountryDetailsActivity.this);

						}
					});
				} else {
					Log.e("UNPD Logs", getClass() + " downloadFailed "
							+ operation.getResponseCode());

					isRefreshCall = false;
					new Handler(getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

							// Errors from dismissing or showing dialogs are logged and swallowed.
							try {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										CountryDetailsActivity.this);
								builder.setTitle("Request Failed");
								builder.setMessage(
										getResources().getString(
												R.string.http_download_failed))
										.setCancelable(true)
										.setNegativeButton(
												"OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
								httpOperation = null;
							} catch (Exception e) {
								Log.e("UNPD Logs", getClass() + "downloadFailed=> "
										+ e.getMessage());
							}
						}
					});
				}
			}
		});

		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
		mProgressDialog.show();

	}

	/**
	 * Posts all UI work to the main looper: it dismisses the dialog, reloads the chart, schedules
	 * the selection restore, then rebuilds the list or updates the pager.
	 */
	public void displayData() {
		new Handler(getMainLooper()).post(new Runnable() {

			@Override
			public void run() {

				try {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					Log.e("UNPD Logs", "Exception While closing mProgressDialog in " + CountryDetailsActivity.this.getClass()
							+ " Exception " + e.getMessage());
					// If dismissing throws, it tries once more 1000 ms later.
					Looper looper = getMainLooper();
					Handler handler = new Handler(looper);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							} catch (Exception e) {
								Log.e("UNPD Logs",
										"Exception While closing mProgressDialog again "
												+ e.getMessage());
							}

						}
					}, 1000);
				}

				// Highlights and old chart data are cleared before the adapter gets the new lists.
				mChart.highlightValues(null);
				mChart.clear();

				if (pcAdapter == null) {
					pcAdapter = new PCAdapter(CountryDetailsActivity.this,
							mChart);
				}
				pcAdapter.setElementsArray(dataObjects);
				pcAdapter.evaluatePercentageForOtherObjs(otherObjs);

				 mChart.animateXY(PIE_CHART_ANIMATION_TIME,
				 PIE_CHART_ANIMATION_TIME);

				mChart.invalidate();

				// Interval and duration are both the animation time, so onTick goes unused and
				// onFinish runs once the 1500 ms animation ends.
				if (dataObjects.size() > 0) {

					// restore the selection once the chart animation has finished
					new CountDownTimer(PIE_CHART_ANIMATION_TIME,
							PIE_CHART_ANIMATION_TIME) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {

							mChart.highlightValue(lastItemSeleced, 0);

							if (viewpager != null) {
								viewpager
										.setCurrentItem(lastItemSeleced, true);
							}

							if (isLandscape) {
								mPinnedSectionListAdapter
										.setSelectedItem(lastItemSeleced + 1);

								// Uses the same slice-to-row mapping as onValueSelected.
								if (lastItemSeleced + 1 >= dataObjects.size()) {
									mListView.smoothScrollToPositionFromTop(
											dataObjects.size(), 0);
								} else {
									mListView.smoothScrollToPositionFromTop(
											lastItemSeleced, 0);

								}
							}
						}
					}.start();
				}

				if (isLandscape) {

					if (mPinnedSectionListAdapter == null) {

						mPinnedSectionListAdapter = new PinnedAdapter(
								CountryDetailsActivity.this,
								R.layout.statistics_piechart_listview_row);
					}

					// Rows are rebuilt as a header, every dataObjects entry except the Others
					// aggregate, a second header, then otherObjs. With 21 entries that gives
					// header 0, rows 1–20, header 21, then the other countries.
					mPinnedSectionListAdapter.clear();
					mPinnedSectionListAdapter.addSection(new PCObject(
                            "Top 20", (double) 0));

					// With an empty dataObjects the bound is -1 and the loop adds nothing.
					for (int i = 0; i < dataObjects.size() - 1; i++) {
						PCObject pcObject = dataObjects.get(i);
						mPinnedSectionListAdapter.addItem(pcObject);
					}

					mPinnedSectionListAdapter.addSection(new PCObject(
                            "Others", (double) 0));

					for (PCObject pcObject : otherObjs) {
						mPinnedSectionListAdapter.addItem(pcObject);
					}
				} else {

					if (adapter == null) {

						adapter = new CustomPageAdapter(dataObjects,
								getApplicationContext());
						viewpager.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// Portrait only: hands both lists to StatisticsDetailList for the full-list
					// screen.
					StatisticsDetailList.setDataObjects(dataObjects,
							otherObjs, CountryDetailsActivity.this);

					viewpager.invalidate();

				}
			}
		});

	}

	/**
	 * Compares the current display's width and height, so the result tracks the actual screen
	 * shape rather than the configuration.
	 */
	public int getScreenOrientation() {

		Display display = getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;

		if (display.getWidth() == display.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;

	}

	/**
	 * Detaching the listener stops a late response from updating this screen; the toast shows only
	 * when a request was still held.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("UNPD Logs", "Cancelled Request");
		if (httpOperation != null) {
			httpOperation.cancel();
			httpOperation.setListener(null);

			Toast.makeText(
					this.getApplicationContext(),
					getApplicationContext().getString(
							R.string.http_request_cancelled),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		System.gc();
	}

	@Override
	public void emptyOnClick(View v) {

	}



}
