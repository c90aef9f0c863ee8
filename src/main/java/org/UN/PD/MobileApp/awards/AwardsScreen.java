/*
 * Lets the user choose a year, a month and a commodity group of awards, then opens a
 * purchase-order or contract list for that choice. onCreate calls loadYears, which fetches a JSON
 * array of years. Its success handler calls loadDataForYears, which fetches a JSON object of
 * commodity groups for one year and sorts the group names into per-month lists. displayData then
 * posts the result to the main thread, where it fills the three selector labels and enables
 * search. The static CustomListView.awardsLastSelectedItem index, the refreshing flag and the two
 * held HTTPOperation handles are shared by the load, display, rotation and cancel paths.
 */
package org.UN.PD.MobileApp.awards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.CustomListView.CustomListType;
import org.UN.PD.MobileApp.customlist.CustomListView.CustomListViewClickedListner;
import org.UN.PD.MobileApp.customlist.CustomListView.SearchType;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own view clicks and the cancel of its progress dialog. onCancel aborts any request
 * still held in httpOperationYear or httpOperationYearDetail.
 */
public class AwardsScreen extends SidebarActivity implements OnClickListener,
		OnCancelListener {

	// Receive intent type if HQPO or HQACO
	private static final String INTENT_TYPE = "type";
	/**
	 * Values of the "type" intent extra; they pick the endpoints in loadYears, loadDataForYears
	 * and onClick. Any other value falls to the default branches there.
	 */
	private static final int ALL_PURCHASE = 0;
	private static final int ALL_CONTRACTS = 1;
	private ImageView imgBack;
	private ImageView imgReload;

	// Screen Title
	private TextView txtAwardsScreenTitle;
	/**
	 * Copied into the commodity label by onResume, but only on a resume where showSlideAnim is
	 * true.
	 */
	public static String cmGroupItemSelected;
	/**
	 * Read and cleared by onResume, so the slide transition and label copy happen once per time it
	 * is set.
	 */
	public static boolean showSlideAnim;
	private ImageView menu;

	// Awards
	private int mAwardType;
	private Button btnAwardsButtonSearch;
	private TextView txtAwardsYearTitleText;
	private TextView txtAwardsMonthitleText;
	private TextView txtAwardsCMGTitleText;
	private RelativeLayout relativeLayoutYears;
	private RelativeLayout relativeLayoutMonths;
	private RelativeLayout relativeLayoutCommodityGroup;
	/**
	 * Years in the order the server returns them; the last entry is used as the default year.
	 */
	private ArrayList<String> lstYears = new ArrayList<String>();
	private ArrayList<String> lstMonths = new ArrayList<String>();
	/**
	 * One bucket per month of commodity group names, refilled for each loaded year. These same
	 * list instances are stored as values in mMapMonthList, so clearing a bucket also empties that
	 * month's map entry.
	 */
	private ArrayList<String> lstJanuary = new ArrayList<String>();
	private ArrayList<String> lstFebruary = new ArrayList<String>();
	private ArrayList<String> lstMarch = new ArrayList<String>();
	private ArrayList<String> lstApril = new ArrayList<String>();
	private ArrayList<String> lstMay = new ArrayList<String>();
	private ArrayList<String> lstJune = new ArrayList<String>();
	private ArrayList<String> lstJuly = new ArrayList<String>();
	private ArrayList<String> lstAugust = new ArrayList<String>();
	private ArrayList<String> lstSeptember = new ArrayList<String>();
	private ArrayList<String> lstOctober = new ArrayList<String>();
	private ArrayList<String> lstNovember = new ArrayList<String>();
	private ArrayList<String> lstDecember = new ArrayList<String>();
	/**
	 * Maps a group's display name to its JSON key; onClick looks up the selected name here to get
	 * the tid URL parameter.
	 */
	private HashMap<String, String> mMapCommodities = new LinkedHashMap<String, String>();
	/**
	 * Maps a month name constant to that month's bucket; every lookup uses the month label's text
	 * as the key.
	 */
	private HashMap<String, ArrayList<String>> mMapMonthList = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Held only while a request is in flight, so onCancel can abort it; set to null on completion
	 * or failure.
	 */
	private HTTPOperation httpOperationYear;
	private HTTPOperation httpOperationYearDetail;
	/**
	 * True only after the reload button. It is passed negated as the third HTTPOperation argument,
	 * and it makes loadYears reload the year already shown instead of the latest year.
	 */
	private boolean refreshing = false;
	/**
	 * Set by the year-detail request and read by displayData to decide whether to show the failure
	 * dialog.
	 */
	private boolean downloadFailed = false;
	/**
	 * These strings are at once list entries, map keys and the text matched in onClick to get a
	 * month number, so they must match exactly.
	 */
	private static final String JANUARY = "January";
	private static final String FEBRUARY = "February";
	private static final String MARCH = "March";
	private static final String APRIL = "April";
	private static final String MAY = "May";
	private static final String JUNE = "June";
	private static final String JULY = "July";
	private static final String AUGUST = "August";
	private static final String SEPTEMBER = "September";
	private static final String OCTOBER = "October";
	private static final String NOVEMBER = "November";
	private static final String DECEMBER = "December";

	// Progress Dialog
	public ProgressDialog mProgressDialog;

	// Custom list
	private DrawerLayout mDrawerLayout;
	/**
	 * Assigned only when the landscape tablet layout is inflated; the other layout has no inline
	 * list.
	 */
	private CustomListView mListView;
	private EditText edtSearchBox;
	private Button btnClearText;
	/**
	 * Picks the layout and whether commodity groups are shown inline or in the separate
	 * CommodityGroupList screen.
	 */
	private boolean isTabletLandscape;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.UN.PD.MobileApp.sidebar.SidebarActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog is built before the layout because onCancel may run as soon as it is shown.
		super.onCreate(savedInstanceState);

		// Progress dialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("Loading");
		mProgressDialog.setMessage("Please Wait...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog, for example with the back key, reaches onCancel, which aborts
		// pending requests.
		mProgressDialog.setOnCancelListener(this);

		// Tablets follow the current orientation. Phones always use the portrait layout and are
		// locked to portrait, so only tablets react in onConfigurationChanged.
		if (UtilMethods.isTablet()) {
			if (AwardsScreen.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.awards_activity_land);
				isTabletLandscape = true;
			} else {
				setContentView(R.layout.awards_activity);
				isTabletLandscape = false;
			}
		} else {
			setContentView(R.layout.awards_activity);
			isTabletLandscape = false;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Registers this activity in the shared activity stack kept by DataManager.
		DataManager.sharedManager().activityStack.add(this);

		// Screen views and buttons initialization
		initializeScreenViews();
		// A new screen starts on the first commodity group, whatever index an earlier screen left
		// behind.
		CustomListView.awardsLastSelectedItem = 0;
		// Shown before the first request; it is dismissed by displayData or by the failure
		// handlers.
		mProgressDialog.show();

		// Load Awards Screen
		loadYears();
	}

	/**
	 * Must run after every setContentView, because a new layout brings new view instances. It ends
	 * with displayDataForAwardsScreen, which refills the views from whatever lists are already
	 * loaded (all empty on first create).
	 */
	private void initializeScreenViews() {

		// Load Awards Screen
		loadAwardsScreen();

		if (isTabletLandscape) {
			edtSearchBox = (EditText) findViewById(R.id.awardsListSearchBox);
			btnClearText = (Button) findViewById(R.id.btnAwardsListClearSearchText);
			mListView = (CustomListView) findViewById(R.id.awardsListview); 
			// The inline list hides row arrows and is flagged as the awards list, and its search
			// filters on titles only.
			mListView.hideRightArrows = true;
			mListView.isAwardsScreen = true;
			mListView.setListType(CustomListType.CustomListTitleOnly,
					SearchType.SearchListTitleOnly);

			btnClearText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					edtSearchBox.setText("");
				}
			});

			edtSearchBox.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// The clear button is visible only while there is text. Each change re-filters the
				// adapter; any exception is logged rather than raised.
				@Override
				public void afterTextChanged(Editable s) {
					if (edtSearchBox.getText().toString().length() > 0) {
						btnClearText.setVisibility(View.VISIBLE);
					} else {
						btnClearText.setVisibility(View.INVISIBLE);
					}

					try {
						mListView.customAdapter.filter(edtSearchBox.getText()
								.toString());
						mListView.customAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.v("UNPD Logs", getClass()
								+ "Awards mListView Exception=> "
								+ e.getMessage());
					}
				}
			});

		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		setSideBarList(mDrawerLayout);
		menu = (ImageView) findViewById(R.id.awards_image_menu);
		// Both branches make the menu icon visible, so it shows on every device.
		if (UtilMethods.isTablet()) {
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.VISIBLE);
		}
		displayDataForAwardsScreen();
	}

	/**
	 * Load awards screen controls
	 */
	private void loadAwardsScreen() {

		// getExtras() returns null when the launching intent has no extras, so the intent must
		// carry the "type" int.
		mAwardType = getIntent().getExtras().getInt(INTENT_TYPE);

		imgBack = (ImageView) findViewById(R.id.img_Awards_Back);
		imgReload = (ImageView) findViewById(R.id.img_Awards_Refresh);
		txtAwardsScreenTitle = (TextView) findViewById(R.id.txtAwardsScreenTitle);
		txtAwardsYearTitleText = (TextView) findViewById(R.id.txtAwardsYearTitleText);
		txtAwardsMonthitleText = (TextView) findViewById(R.id.txtAwardsMonthTitleText);
		txtAwardsCMGTitleText = (TextView) findViewById(R.id.txtAwardsCMGTitleText);

		relativeLayoutYears = (RelativeLayout) findViewById(R.id.relativeLayoutAwardsYear);
		relativeLayoutMonths = (RelativeLayout) findViewById(R.id.relativeLayoutAwardsMonth);
		relativeLayoutCommodityGroup = (RelativeLayout) findViewById(R.id.relativeLayoutAwardsCommodityGroup);

		relativeLayoutYears.setOnClickListener(this);
		relativeLayoutMonths.setOnClickListener(this);
		relativeLayoutCommodityGroup.setOnClickListener(this);

		imgBack.setOnClickListener(this);
		imgReload.setOnClickListener(this);

		btnAwardsButtonSearch = (Button) findViewById(R.id.btnAwardsButtonSearch);
		// Search stays disabled until a month with at least one commodity group is displayed.
		btnAwardsButtonSearch.setEnabled(false);
		btnAwardsButtonSearch.setOnClickListener(this);

		// Falls back to "Awards" when no screen_title extra is given.
		String screenTitle = getIntent().getStringExtra("screen_title");
		if (screenTitle != null) {
			txtAwardsScreenTitle.setText(screenTitle);
		} else {
			txtAwardsScreenTitle.setText("Awards");
		}
	}

	/**
	 * Refills the labels from the loaded data while keeping the remembered group index. The year
	 * label is filled only if empty; the month label always becomes the last month in lstMonths.
	 */
	private void displayDataForAwardsScreen() {

		if (txtAwardsYearTitleText.getText().toString().length() == 0) {
			if (lstYears != null && lstYears.size() > 0)

				txtAwardsYearTitleText.setText(lstYears.get(lstYears.size() - 1));
		}

		if (lstMonths != null && lstMonths.size() > 0) {
			
			txtAwardsMonthitleText.setText(lstMonths.get(lstMonths.size() - 1));
			
			ArrayList<String> mCommodityGruopList = mMapMonthList
					.get(txtAwardsMonthitleText.getText());
			if (mCommodityGruopList != null && mCommodityGruopList.size() > 0) {
				
				// Sorting happens in place on the shared month list, so list-view positions and
				// awardsLastSelectedItem refer to the same order.
				Collections.sort(mCommodityGruopList);
				
				// A remembered index past the end, for example 4 with only 3 groups, throws; the
				// catch resets it to 0 and shows the first group.
				try {
					txtAwardsCMGTitleText.setText(mCommodityGruopList
							.get(CustomListView.awardsLastSelectedItem));
				} catch (Exception e) {
					Log.e("UNPD Logs",
							"displayDataForAwardsScreen Exception "
									+ e.getMessage());
					CustomListView.awardsLastSelectedItem = 0;
					txtAwardsCMGTitleText.setText(mCommodityGruopList
							.get(CustomListView.awardsLastSelectedItem));
				}
			}
			if (mCommodityGruopList.size() > 0) {
				btnAwardsButtonSearch.setEnabled(true);
			}

			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}

		// Landscape shows every group of the current month as a title-only row with an empty
		// subtitle; a tap stores its position as the shared selected index.
		if (isTabletLandscape) {
			ArrayList<GenericDataObject> arr = new ArrayList<GenericDataObject>();

			ArrayList<String> mCommodityGruopList = mMapMonthList
					.get(txtAwardsMonthitleText.getText());

			if (mCommodityGruopList != null && mCommodityGruopList.size() > 0) {
				Collections.sort(mCommodityGruopList);
				for (String title : mCommodityGruopList) {
					arr.add(new DataObject(title, ""));
				}
			}
			mListView.setDataObjects(arr, new CustomListViewClickedListner() {

				@Override
				public void listItemClicked(GenericDataObject object, int position) {
					CustomListView.awardsLastSelectedItem = position;
					mListView.customAdapter.notifyDataSetChanged();
					txtAwardsCMGTitleText.setText(object.getTitle());
				}
			});

			// One-shot timer: after one second it scrolls the list to the remembered position.
			new CountDownTimer(1000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					try {
						mListView.smoothScrollToPosition(0
								+ CustomListView.awardsLastSelectedItem);
					} catch (Exception e) {
						Log.e("UNPD Logs",
								"CountDownTimer Exception " + e.getMessage());
					}
				}
			}.start();
		}
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Only tablets rebuild here; phones are locked to portrait in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The labels and index are saved first, because initializeScreenViews inflates fresh views
		// and its displayDataForAwardsScreen call resets the month to the last one.
		String strYear = txtAwardsYearTitleText.getText().toString();
		String strMonth = txtAwardsMonthitleText.getText().toString();
		String strCommodity = txtAwardsCMGTitleText.getText().toString();
		int selectedCommodityGroupIndex = CustomListView.awardsLastSelectedItem;

		if (UtilMethods.isTablet()) {

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.awards_activity_land);
				isTabletLandscape = true;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.awards_activity);
				isTabletLandscape = false;
			}

			// Fill screen views and buttons
			initializeScreenViews();

			// The saved selection is written back only if year, month and group were all
			// non-empty; otherwise the defaults from initializeScreenViews stand.
			if (TextUtils.isEmpty(strYear) == false
					&& TextUtils.isEmpty(strMonth) == false
					&& TextUtils.isEmpty(strCommodity) == false) {
				txtAwardsYearTitleText.setText(strYear);
				txtAwardsMonthitleText.setText(strMonth);
				txtAwardsCMGTitleText.setText(strCommodity);
				CustomListView.awardsLastSelectedItem = selectedCommodityGroupIndex;
				if (isTabletLandscape) {

					// The landscape list is rebuilt for the saved month, not the default one,
					// again falling back to index 0 when the saved index is out of range.
					int objectIndex = lstMonths.indexOf(strMonth);
					if (objectIndex != -1) {
						ArrayList<String> mCommodityGruopList = mMapMonthList
								.get(lstMonths.get(objectIndex));
						Collections.sort(mCommodityGruopList);

						try {
							txtAwardsCMGTitleText
									.setText(mCommodityGruopList
											.get(CustomListView.awardsLastSelectedItem));
						} catch (Exception e) {
							CustomListView.awardsLastSelectedItem = 0;
							txtAwardsCMGTitleText
									.setText(mCommodityGruopList
											.get(CustomListView.awardsLastSelectedItem));
							Log.d("UNPD Logs",
									"onConfigurationChanged Exception "
											+ e.getMessage());
						}

						ArrayList<GenericDataObject> arr = new ArrayList<GenericDataObject>();
						for (String title : mCommodityGruopList) {
							arr.add(new DataObject(title, ""));
						}

						mListView
								.setDataObjects(
										arr,
										new CustomListViewClickedListner() {

											@Override
											public void listItemClicked(
													GenericDataObject object,
													int position) {

												CustomListView.awardsLastSelectedItem = position;
												mListView.customAdapter
														.notifyDataSetChanged();
												txtAwardsCMGTitleText
														.setText(object.getTitle());
											}
										});
						mListView.customAdapter.notifyDataSetChanged();

					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// showSlideAnim marks a return from the commodity list: it plays the reverse slide and
		// copies in the group chosen there.
		super.onResume();

		if (showSlideAnim) {
			overridePendingTransition(R.anim.screen1_exit,
					R.anim.screen1_enter);
			showSlideAnim = false;

			if (AwardsScreen.cmGroupItemSelected != null) {
				txtAwardsCMGTitleText.setText(AwardsScreen.cmGroupItemSelected);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnAwardsButtonSearch:

			// Turns the month label into 1 to 12, for example "March" to 3; unmatched text leaves
			// 0.
			int month = 0;
			String strMonth = txtAwardsMonthitleText.getText().toString();

			if (strMonth.equals(JANUARY)) {
				month = 1;
			} else if (strMonth.equals(FEBRUARY)) {
				month = 2;
			} else if (strMonth.equals(MARCH)) {
				month = 3;
			} else if (strMonth.equals(APRIL)) {
				month = 4;
			} else if (strMonth.equals(MAY)) {
				month = 5;
			} else if (strMonth.equals(JUNE)) {
				month = 6;
			} else if (strMonth.equals(JULY)) {
				month = 7;
			} else if (strMonth.equals(AUGUST)) {
				month = 8;
			} else if (strMonth.equals(SEPTEMBER)) {
				month = 9;
			} else if (strMonth.equals(OCTOBER)) {
				month = 10;
			} else if (strMonth.equals(NOVEMBER)) {
				month = 11;
			} else if (strMonth.equals(DECEMBER)) {
				month = 12;
			}

			// Both cases fill the year, month number and group key into an endpoint template that
			// ends with an empty page parameter. For example year "2015", "March" and key "42"
			// give year=2015&month=3&tid=42&page=.
			switch (mAwardType) {
			case ALL_PURCHASE:
				Intent purchaseIntent = new Intent(AwardsScreen.this,
						HQPurchaseOrder.class);
				String strURL = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementMetaData?type=HQ&year=%s&month=%s&tid=%s&page=";
				strURL = String.format(strURL, txtAwardsYearTitleText.getText(),
						month, mMapCommodities.get(txtAwardsCMGTitleText
								.getText().toString()));
				purchaseIntent.putExtra("url", strURL);
				purchaseIntent.putExtra("screen_title", txtAwardsCMGTitleText
						.getText().toString());
				startActivity(purchaseIntent);
				break;

			case ALL_CONTRACTS:
				Intent hqContractsIntent = new Intent(AwardsScreen.this,
						HQContracts.class);
			
				 strURL = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCAElementMetaData?type=HQ&year=%s&month=%s&tid=%s&page=";

				strURL = String.format(strURL, txtAwardsYearTitleText.getText(),
						month, mMapCommodities.get(txtAwardsCMGTitleText
								.getText().toString()));

				hqContractsIntent.putExtra("url", strURL);
				hqContractsIntent.putExtra("screen_title", txtAwardsCMGTitleText
						.getText().toString());
				startActivity(hqContractsIntent);
				break;
			}

			break;

		case R.id.img_Awards_Back:
			onBackPressed();
			break;

		// Reload sets refreshing so the request is made with its third argument false, and so
		// loadYears reloads the year already shown.
		case R.id.img_Awards_Refresh:
			refreshing = true;
			mProgressDialog.show();
			loadYears();
			break;

		// Only used off landscape, and only once search is enabled. The sorted list for the
		// current month is handed over through a static setter before the activity starts.
		case R.id.relativeLayoutAwardsCommodityGroup:
			if (btnAwardsButtonSearch.isEnabled() && !isTabletLandscape) {
				Intent commodityGroupIntent = new Intent(AwardsScreen.this,
						CommodityGroupList.class);

				ArrayList<String> lstCommodityList = mMapMonthList
						.get(txtAwardsMonthitleText.getText());

				Collections.sort(lstCommodityList);
				CommodityGroupList.setCommodityGroupList(lstCommodityList);
				startActivity(commodityGroupIntent);
			}
			break;

		case R.id.relativeLayoutAwardsMonth:
			showMonthsListDialog();
			break;

		case R.id.relativeLayoutAwardsYear:
			showYearsListDialog();
			break;
		}

	}

	/**
	 * Picker over lstYears. Choosing an entry that does not equal the label text clears
	 * refreshing, shows progress and loads that year; otherwise the dialog just closes.
	 */
	private void showYearsListDialog() {

		final AlertDialog alert = new AlertDialog.Builder(this).create();
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lstYears));

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (lstYears.get(position).equals(
						txtAwardsYearTitleText.getText()) == false) {
					refreshing = false;
					txtAwardsYearTitleText.setText(lstYears.get(position));
					mProgressDialog.show();
					loadDataForYears(txtAwardsYearTitleText.getText()
							.toString());
				}
				alert.cancel();
			}
		});

		alert.setView(listView);
		alert.show();
	}

	/**
	 * Picker over lstMonths. Choosing the month already shown closes it with no change.
	 */
	private void showMonthsListDialog() {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lstMonths));

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String src = lstMonths.get(position);
				String dst = txtAwardsMonthitleText.getText().toString();

				if (TextUtils.isEmpty(src) == false
						&& TextUtils.isEmpty(dst) == false
						&& src.equals(dst)) {
					alert.cancel();
					return;
				}

				// A new month resets the selection to the first group of its sorted list, both in
				// the label and in the shared index.
				txtAwardsMonthitleText.setText(lstMonths.get(position));

				ArrayList<String> mCommodityGruopList = mMapMonthList
						.get(lstMonths.get(position));
				Collections.sort(mCommodityGruopList);
				CustomListView.awardsLastSelectedItem = 0;
				txtAwardsCMGTitleText
						.setText(mCommodityGruopList
								.get(CustomListView.awardsLastSelectedItem));

				// In landscape, the inline list is replaced with the new month's groups.
				if (isTabletLandscape) {
					CustomListView.awardsLastSelectedItem = 0;
					ArrayList<GenericDataObject> arr = new ArrayList<GenericDataObject>();
					for (String title : mCommodityGruopList) {
						arr.add(new DataObject(title, ""));
					}

					mListView
							.setDataObjects(
									arr,
									new CustomListViewClickedListner() {

										@Override
										public void listItemClicked(
												GenericDataObject object,
												int position) {
											CustomListView.awardsLastSelectedItem = position;
											mListView.customAdapter
													.notifyDataSetChanged();
											txtAwardsCMGTitleText.setText(object
													.getTitle());
										}

									});
					mListView.customAdapter.notifyDataSetChanged();
				}
				alert.cancel();
			}
		});

		alert.setView(listView);
		alert.show();
	}

	/**
	 * Load Years to show at Awards page
	 */
	private void loadYears() {
		// Unknown award types leave the URL null and set the interval to 0.0; the known types use
		// 604800.0.
		String mURL = null;
		double interval = 604800.0;

		switch (mAwardType) {
		case ALL_PURCHASE:
			mURL = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPurchaseOrderAwardYears?type=HQ";

			break;

		case ALL_CONTRACTS:
			mURL = "https://www.un.org/Depts/ptd/unpd-ws/awards/getContractAwardYears?type=HQ";
			break;

		default:
			interval = 0.0;
			break;
		}

		Log.i("UNPD Logs", "mURL" + mURL);

		// The handle is kept in a field so onCancel can abort it; the third argument is false only
		// during a reload.
		httpOperationYear = new HTTPOperation(mURL, HTTPOperation.HTTP_GET,
				!refreshing, interval);
		httpOperationYear.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] response,
					HTTPOperation operation) {
				try {

					// The response must be a JSON array, and each element's string form becomes a
					// year entry.
					JSONArray arrayObjects = new JSONArray(new String(response));

					lstYears.clear();
					for (int i = 0; i < arrayObjects.length(); i++) {
						lstYears.add(arrayObjects.get(i).toString());
					}
					Log.d("UNPD Logs", "lstYears => " + lstYears);
					// load data for last year initially
					if (refreshing
							&& txtAwardsYearTitleText.getText().toString()
									.length() > 0) {
						// During a reload with a year already shown, that same year is fetched
						// again, so the user's selection survives.
						loadDataForYears(txtAwardsYearTitleText.getText()
								.toString());
					} else {
						// On the first load, or after changing the year, the latest year is
						// loaded; this assumes the server lists years oldest first. An empty array
						// throws here, and the catch ends it as a failed download.
						loadDataForYears(lstYears.get(lstYears.size() - 1));
					}
				} catch (Exception e) {
					// A parse failure goes through this listener's own downloadFailed, so it gets
					// the same dialog as a failed request, and it is also reported to the
					// analytics tracker.
					Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
					downloadFailed(operation);

					AnalyticTracker
							.googleAnalyticSharedManager()
							.reportError(
									"Error while parsing JSON response from server. Reason: "
											+ e.getMessage());
					e.printStackTrace();
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.UN.PD.MobileApp.network.HTTPOperationListener#downloadFailed
			 * ()
			 */
			@Override
			public void downloadFailed(HTTPOperation operation) {
				// Both branches post their work to the main looper so the dialog and button
				// changes run on the UI thread, whatever thread delivered the callback.
				if (operation.isNetworkNotAvailable()) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null)
								mProgressDialog.dismiss();

							httpOperationYear = null;
							// Search stays disabled when no year has ever loaded.
							if (lstYears.size() == 0) {
								btnAwardsButtonSearch.setEnabled(false);
							}
							// refreshing is reset only in the no-network branch; the other branch
							// shows the generic failure dialog instead.
							refreshing = false;
							UtilMethods.showNetworkErrorDialog(AwardsScreen.this);
						}
					});
				} else {
					Log.e("UNPD Logs",
							getClass() + " downloadFailed "
									+ operation.getResponseCode());
					Handler handler = new Handler(getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null)
								mProgressDialog.dismiss();
							showFailedDialog();

							httpOperationYear = null;
							if (lstYears.size() == 0) {
								btnAwardsButtonSearch.setEnabled(false);
							}
						}
					});

				}
			}
		});
		// Queued on the shared executor; the response arrives later through the listener above.
		OperationQueue.sharedQueue().addOperationToMultiExecutor(
				httpOperationYear);
	}

	/**
	 * Load data for specific year
	 * 
	 * 
	 * @param year
	 */
	private void loadDataForYears(String year) {

		String mURL = null;
		// Same URL and interval choice as loadYears; the year string is appended directly after
		// "year=".
		double interval = 604800.0;

		switch (mAwardType) {
		case ALL_PURCHASE:
			mURL = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOACommodityGroups?type=HQ&year=";

			break;
		case ALL_CONTRACTS:
			mURL = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCACommodityGroups?type=HQ&year=";
			break;
		default:
			interval = 0.0;
			break;
		}

		mURL = mURL + year;

		Log.i("UNPD Logs", "mURL" + mURL);

		httpOperationYearDetail = new HTTPOperation(mURL,
				HTTPOperation.HTTP_GET, !refreshing, interval);
		httpOperationYearDetail.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] response,
					HTTPOperation operation) {

				try {
					// The response must be a JSON object. Each key is a group id, and each value
					// is a string "name#month#month...". For example key "17" with value
					// "Tools#1#3" maps "Tools" to "17" and adds "Tools" to the January and March
					// buckets.
					JSONObject jsonObject = new JSONObject(new String(response));
					Iterator<String> iterator = jsonObject.keys();
					// Every collection is cleared before parsing, so nothing from the previous
					// year is kept. The buckets are the same objects held in mMapMonthList.
					mMapCommodities.clear();
					lstMonths.clear();
					lstJanuary.clear();
					lstFebruary.clear();
					lstMarch.clear();
					lstApril.clear();
					lstMay.clear();
					lstJune.clear();
					lstJuly.clear();
					lstAugust.clear();
					lstSeptember.clear();
					lstOctober.clear();
					lstNovember.clear();
					lstDecember.clear();

					while (iterator.hasNext()) {
						String key = iterator.next();
						String strObject = jsonObject.get(key).toString();
						String[] lstDetails = strObject.split("#");

						// A name that appears under two keys keeps the later key, because put
						// overwrites.
						mMapCommodities.put(lstDetails[0], key);

						for (int i = 1; i < lstDetails.length; i++) {

							// A month token that is not a number throws and ends the parse in the
							// catch. Numbers outside 1 to 12 match no case and are ignored.
							switch (Integer.parseInt(lstDetails[i])) {
							case 1:
								lstJanuary.add(lstDetails[0]);
								break;
							case 2:
								lstFebruary.add(lstDetails[0]);
								break;
							case 3:
								lstMarch.add(lstDetails[0]);
								break;
							case 4:
								lstApril.add(lstDetails[0]);
								break;
							case 5:
								lstMay.add(lstDetails[0]);
								break;
							case 6:
								lstJune.add(lstDetails[0]);
								break;
							case 7:
								lstJuly.add(lstDetails[0]);
								break;
							case 8:
								lstAugust.add(lstDetails[0]);
								break;
							case 9:
								lstSeptember.add(lstDetails[0]);
								break;
							case 10:
								lstOctober.add(lstDetails[0]);
								break;
							case 11:
								lstNovember.add(lstDetails[0]);
								break;
							case 12:
								lstDecember.add(lstDetails[0]);
								break;
							}
						}
					}

					// Months are appended in calendar order whatever the JSON order, and only if
					// they have groups, so the last entry of lstMonths is the latest month with
					// awards.
					if (lstJanuary.isEmpty() == false) {
						lstMonths.add(JANUARY);
						mMapMonthList.put(JANUARY, lstJanuary);
					}

					if (lstFebruary.isEmpty() == false) {
						lstMonths.add(FEBRUARY);
						mMapMonthList.put(FEBRUARY, lstFebruary);
					}

					if (lstMarch.isEmpty() == false) {
						lstMonths.add(MARCH);
						mMapMonthList.put(MARCH, lstMarch);
					}

					if (lstApril.isEmpty() == false) {
						lstMonths.add(APRIL);
						mMapMonthList.put(APRIL, lstApril);
					}

					if (lstMay.isEmpty() == false) {
						lstMonths.add(MAY);
						mMapMonthList.put(MAY, lstMay);
					}

					if (lstJune.isEmpty() == false) {
						lstMonths.add(JUNE);
						mMapMonthList.put(JUNE, lstJune);
					}

					if (lstJuly.isEmpty() == false) {
						lstMonths.add(JULY);
						mMapMonthList.put(JULY, lstJuly);
					}

					if (lstAugust.isEmpty() == false) {
						lstMonths.add(AUGUST);
						mMapMonthList.put(AUGUST, lstAugust);
					}

					if (lstSeptember.isEmpty() == false) {
						lstMonths.add(SEPTEMBER);
						mMapMonthList.put(SEPTEMBER, lstSeptember);
					}

					if (lstOctober.isEmpty() == false) {
						lstMonths.add(OCTOBER);
						mMapMonthList.put(OCTOBER, lstOctober);
					}

					if (lstNovember.isEmpty() == false) {
						lstMonths.add(NOVEMBER);
						mMapMonthList.put(NOVEMBER, lstNovember);
					}

					if (lstDecember.isEmpty() == false) {
						lstMonths.add(DECEMBER);
						mMapMonthList.put(DECEMBER, lstDecember);
					}

					// A full parse clears any earlier failure flag; the catch below sets it
					// instead.
					downloadFailed = false;
				} catch (Exception e) {
					downloadFailed = true;
					Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
					AnalyticTracker
							.googleAnalyticSharedManager()
							.reportError(
									"Error while parsing JSON response from server. Reason: "
											+ e.getMessage());
					e.printStackTrace();
				}

				// This runs even when parsing threw, so the screen still refreshes, shows the failure
				// and dismisses the progress dialog with whatever lists were filled before the error.
				displayData();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.UN.PD.MobileApp.network.HTTPOperationListener#downloadFailed
			 * ()
			 */
			@Override
			public void downloadFailed(HTTPOperation operation) {
				// Without a network, both handles are dropped and refreshing is reset on the main
				// thread. Other failures set downloadFailed and go through displayData, which
				// shows the failure dialog.
				if (operation.isNetworkNotAvailable()) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null)
								mProgressDialog.dismiss();

							httpOperationYear = null;
							httpOperationYearDetail = null;
							if (lstYears.size() == 0) {
								btnAwardsButtonSearch.setEnabled(false);
							}
							refreshing = false;
							UtilMethods.showNetworkErrorDialog(AwardsScreen.this);
						}
					});
				} else {
					Log.e("UNPD Logs",
							getClass() + " downloadFailed "
									+ operation.getResponseCode());
					downloadFailed = true;
					displayData();
				}
			}
		});
		OperationQueue.sharedQueue().addOperationToMultiExecutor(
				httpOperationYearDetail);
	}

	/**
	 * Posted to the main looper because it changes views, and this method is called from the
	 * download callbacks.
	 */
	private void displayData() {
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {

				// The failure dialog is shown first. The labels below are then filled from
				// whatever lists exist, which may be empty or hold partial data.
				if (downloadFailed) {
					mProgressDialog.dismiss();
					showFailedDialog();
				}

				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				// The year label defaults to the last year only if it is still empty.
				if (txtAwardsYearTitleText.getText().toString().length() == 0) {
					if (lstYears != null && lstYears.size() > 0)

						txtAwardsYearTitleText
								.setText(lstYears.get(lstYears.size() - 1));
				}

				// Unlike displayDataForAwardsScreen, a fresh load always selects the latest month
				// and its first group, resetting the shared index to 0.
				if (lstMonths != null && lstMonths.size() > 0) {

					txtAwardsMonthitleText
							.setText(lstMonths.get(lstMonths.size() - 1));
					ArrayList<String> mCommodityGruopList = mMapMonthList
							.get(txtAwardsMonthitleText.getText());
					if (mCommodityGruopList != null
							&& mCommodityGruopList.size() > 0) {
						Collections.sort(mCommodityGruopList);
						CustomListView.awardsLastSelectedItem = 0;
						txtAwardsCMGTitleText.setText(mCommodityGruopList
								.get(0));
						if (isTabletLandscape) {
							CustomListView.awardsLastSelectedItem = 0;
							mListView.customAdapter.notifyDataSetChanged();
							ArrayList<GenericDataObject> arr = new ArrayList<GenericDataObject>();
							for (String title : mCommodityGruopList) {
								arr.add(new DataObject(title, ""));
							}
							mListView
									.setDataObjects(
											arr,
											new CustomListViewClickedListner() {

												@Override
												public void listItemClicked(
														GenericDataObject object,
														int position) {
													CustomListView.awardsLastSelectedItem = position;
													mListView.customAdapter
															.notifyDataSetChanged();
													txtAwardsCMGTitleText
															.setText(object
																	.getTitle());
												}

											});
						}
					}
					if (mCommodityGruopList.size() > 0) {
						btnAwardsButtonSearch.setEnabled(true);
					}

					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				}
				// Clearing the handles and refreshing here means a later dialog cancel finds
				// nothing to abort and shows no toast.
				refreshing = false;
				httpOperationYear = null;
				httpOperationYearDetail = null;
				// In landscape, displayDataForAwardsScreen runs again; it rebuilds the inline list
				// and schedules the scroll to the selected row.
				if (isTabletLandscape) {
					displayDataForAwardsScreen();
				}
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnCancelListener#onCancel(android.content
	 * .DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Each in-flight request is cancelled, its listener cleared and its handle dropped. The
		// toast appears only if at least one request was cancelled.
		boolean isCancelled = false;

		if (httpOperationYear != null) {
			httpOperationYear.cancel();
			httpOperationYear.setListener(null);
			httpOperationYear = null;
			isCancelled = true;
		}

		if (httpOperationYearDetail != null) {
			httpOperationYearDetail.cancel();
			httpOperationYearDetail.setListener(null);
			httpOperationYearDetail = null;
			isCancelled = true;
		}

		if (isCancelled) {
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.http_request_cancelled),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Show failed dialog when download fails
	 */
	private void showFailedDialog() {
		// Any exception while building or showing the dialog is only logged, so a failure report
		// never ends the activity.
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getResources().getString(
					R.string.http_download_failed_title));
			builder.setMessage(
					getResources().getString(R.string.http_download_failed))
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			final AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.e("UNPD Logs", getClass() + "showFailedDialog => "
					+ e.getMessage());
		}
	}
}
