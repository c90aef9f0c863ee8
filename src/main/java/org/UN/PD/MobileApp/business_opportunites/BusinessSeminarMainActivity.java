/*
 * Shows a list of business seminars downloaded as a JSON array, with a search box that narrows the
 * rows by title and swipe-to-refresh that downloads them again. onCreate builds the views, shows a
 * progress dialog and calls loadData. loadData queues an HTTPOperation whose listener parses each
 * array element into a BusinessSeminarObject in the shared lstValues and then calls displayData.
 * displayData posts to the main looper, closes the progress dialog or the swipe indicator, shows a
 * failure dialog when downloadFailed is set, and installs a new adapter holding its own copies of
 * lstValues. The fields isPullToRefreshCall, downloadFailed and operation are shared between the
 * download listener and the runnables it posts.
 */
package org.UN.PD.MobileApp.business_opportunites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.business_opportunites.object.BusinessSeminarObject;
import org.UN.PD.MobileApp.customlist.BusinessSeminarCustomListView;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list-click, dialog-cancel and refresh listener. The swipe layout and the custom
 * list both register this activity for refresh, so both lead to onRefresh.
 */
public class BusinessSeminarMainActivity extends SidebarActivity implements CustomListView.CustomListViewClickedListner, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener {
	public ImageView imgBack;
	public ImageView menu;
	public TextView txtTitle;
	protected EditText edtSearchBox;
	public BusinessSeminarCustomListView mPullRefreshListView;
	public boolean isPullToReferesh = false;
	/**
	 * Set by the download listener before displayData runs and read later inside the posted
	 * runnable, which is why it is a field and not a local.
	 */
	public boolean downloadFailed = false;
	public ProgressDialog mProgressDialog;
	/**
	 * Kept so the inner adapter and its click listeners can build dialogs and intents from the
	 * activity.
	 */
	final Context context = this;
	private Button btnClearSearhBox;
	private HTTPOperation operation;
	private RelativeLayout layoutHeader;
	/**
	 * True only from onRefresh until the load ends. It picks the cache flag in loadData and
	 * decides whether the swipe spinner or the progress dialog is stopped.
	 */
	private boolean isPullToRefreshCall = false;
	private BusinessSeminarAdapter mBusinessSeminarAdapter;
	/**
	 * Row stripe state shared by getView and filter. Each bound row flips it, and it resets at
	 * position 0 and on every filter.
	 */
	private boolean toggleColour;

	private DrawerLayout mDrawerLayout;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Cleared and refilled by each download reply. The adapter copies it in setArrayList, so
	 * clearing it here never empties lists the adapter already holds.
	 */
	private ArrayList<GenericDataObject> lstValues = new ArrayList<GenericDataObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("UNPD Logs", "BUSINESS_SEMINAR onCreate : ");
		setContentView(R.layout.common_list_business_seminar_activity);

		DataManager.sharedManager().activityStack.add(this);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.commonlistBusinessSeminarSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeColors(Constants.SWIPE_REFRESH_COLORS);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("Loading");
		mProgressDialog.setMessage("Please Wait...");
		// Only outside taps are blocked. Back still cancels the dialog, and that reaches onCancel,
		// which stops the pending request.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.setSideBarList(mDrawerLayout);

		imgBack = (ImageView) findViewById(R.id.imgStaticsBack);
		menu = (ImageView) findViewById(R.id.image_menu);

		txtTitle = (TextView) findViewById(R.id.txtStatisticsTitle);
		edtSearchBox = (EditText) findViewById(R.id.commonListSearchBox);
		btnClearSearhBox = (Button) findViewById(R.id.btnCommonListClearSearchText);
		layoutHeader = (RelativeLayout) findViewById(R.id.header);
		Typeface face1 = Typeface.createFromAsset(context.getAssets(), "fonts/Strait-Regular.ttf");

		edtSearchBox.setTypeface(face1);

		// Setting a listener makes the header clickable, so taps on it are consumed there and do
		// nothing.
		layoutHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Emptying the text fires afterTextChanged, which hides this button and restores the full
		// list.
		btnClearSearhBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtSearchBox.setText("");
			}
		});

		edtSearchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the box holds at least one character.
				// INVISIBLE keeps its space in the layout.
				if (edtSearchBox.getText().toString().length() > 0) {
					btnClearSearhBox.setVisibility(View.VISIBLE);
				} else {
					btnClearSearhBox.setVisibility(View.INVISIBLE);
				}
				// Until displayData has run (or after the first load was cancelled) there is no
				// adapter and nothing to filter.
				if (mBusinessSeminarAdapter != null) {
					mBusinessSeminarAdapter.filter(edtSearchBox.getText().toString());
					mBusinessSeminarAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					// The keyboard is hidden before leaving. A failure here is only logged, so the
					// back step still happens.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSearchBox.getWindowToken(), 0);
				} catch (Exception e) {
					Log.e("UNPD Logs", "BusinessSeminarMainActivity hideKeyBoard Exception " + e.getMessage());
				}
				onBackPressed();
			}
		});
		mPullRefreshListView = (BusinessSeminarCustomListView) findViewById(R.id.staticsList);
		mPullRefreshListView.setListType(BusinessSeminarCustomListView.CustomListType.CustomListTitleOnly);
		mPullRefreshListView.setOnRefreshListener(this);

		this.setSearhBoxVisible(false);
		// Must come after mPullRefreshListView is assigned, because setRightArrowVisible writes
		// straight into it.
		this.setRightArrowVisible(true);
		this.setListTitle(getResources().getString(R.string.business_seminar_title));
		this.setSearhBoxVisible(true);
		// The second setListType call also limits searching in the custom list to titles.
		mPullRefreshListView.setListType(BusinessSeminarCustomListView.CustomListType.CustomListTitleOnly, BusinessSeminarCustomListView.SearchType.SearchListTitleOnly);

		if (UtilMethods.isTablet()) {
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.VISIBLE);
		}

		// Closed again in displayData, or in the no-network branch of downloadFailed.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		loadData();
	}

	public void setListTitle(String title) {
		txtTitle.setText(title);
	}

	public void setSearhBoxVisible(boolean isVisible) {
		// GONE removes the search bar from the layout entirely, unlike INVISIBLE, so the list
		// moves up into its space.
		RelativeLayout mSearchBox = (RelativeLayout) findViewById(R.id.commonListSearchBar);
		if (isVisible) {
			mSearchBox.setVisibility(View.VISIBLE);
		} else {
			mSearchBox.setVisibility(View.GONE);
		}
	}

	public void setRightArrowVisible(boolean isVisible) {
		// Stores the inverse, so passing true sets hideRightArrows to false.
		mPullRefreshListView.hideRightArrows = !isVisible;
	}

	/**
	 * Each call builds a new HTTPOperation and stores it in the field, replacing any earlier one.
	 * onCancel can therefore only stop the most recent request.
	 */
	private void loadData() {
		final String mURL = "https://www.un.org/Depts/ptd/unpd-ws/business_seminar/getBSElementMetaData?page=1";
		// The cache flag is the inverse of the pull-to-refresh flag, so a normal open may use a
		// cached reply while a swipe asks the server again. The last argument is one day in
		// seconds.
		operation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_BUSINESS_SEMINAR);
		Log.i("UNPD Logs", "mURL : " + mURL);

		operation.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] data, final HTTPOperation operation) {

				try {
					// Cleared first so that a reload replaces the rows instead of appending to
					// them.
					lstValues.clear();
					// Any reply that is not a JSON array throws here, leaving lstValues empty and
					// going to the catch block.
					JSONArray array = new JSONArray(new String(data));

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Log.i("UNPD Logs", "obj : " + obj);
				
						// A missing key becomes an empty string, so one absent field never drops
						// the whole row.
						String nid; try {nid = obj.getString("nid");} catch (Exception e) {nid = "";}
						String country; try {country = obj.getString("country");} catch (Exception e) {country = "";}
						String city; try {city = obj.getString("city");} catch (Exception e) {city = "";}
						String start_date; try {start_date = obj.getString("start_date"); Log.i("UNPD Logs", "start_date : " + start_date);} catch (Exception e) {start_date = "";}
						String end_date; try {end_date = obj.getString("end_date");} catch (Exception e) {end_date = "";}
						String remarks; try {remarks = obj.getString("remarks");} catch (Exception e) {remarks = "";}

						// The constructor takes, in order, nid, country, city, start date, end
						// date and remarks, the same order in which the fields are read above.
						BusinessSeminarObject object = new BusinessSeminarObject(nid, country, city, start_date, end_date, remarks);
						lstValues.add(object);
					}
					// Reset on success so that a failure from an earlier load does not show the
					// dialog again.
					downloadFailed = false;
				} catch (JSONException e) {
					Log.e("UNPD Logs", getClass() + "Error " + e.getMessage());
					AnalyticTracker.googleAnalyticSharedManager().reportError("Error while parsing JSON response from server. Reason: " + e.getMessage());
					e.printStackTrace();
					// Bad JSON shows the download-failed dialog over the rows parsed so far.
					downloadFailed = true;
				}
				// Runs after both a clean parse and a parse error, so the list is rebuilt either
				// way.
				displayData();
			}

			@Override
			public void downloadFailed(HTTPOperation operation) {
				// Two cases. With no network, only the network-error dialog is shown and the
				// current adapter stays as it is. On any other failure, displayData rebuilds the
				// list from whatever lstValues still holds from the last successful load.
				if (operation.isNetworkNotAvailable()) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (isPullToRefreshCall) {
								refreshCompleted();
							}
							isPullToRefreshCall = false;
							// The qualified name is needed because the callback parameter is also
							// called operation. Clearing the field means a later cancel has
							// nothing to cancel.
							BusinessSeminarMainActivity.this.operation = null;
							UtilMethods.showNetworkErrorDialog(BusinessSeminarMainActivity.this);
						}
					});
				} else {
					Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());
					downloadFailed = true;
					displayData();
				}

			}
		});

		// Only queued here; the result comes back through the listener set above.
		OperationQueue.sharedQueue().addOperationToMultiExecutor(operation);
	}

	/**
	 * Building or showing the dialog can throw, for example when the activity window is no longer
	 * valid. That case is only logged.
	 */
	public void showDownloadFailed() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(R.string.http_download_failed_title));
			builder.setMessage(this.getResources().getString(R.string.http_download_failed)).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.d("UNPD Logs", getClass() + " showDownloadFailed => " + e.getMessage());
		}
	}

	private void displayData() {
		Log.v("UNPD Logs", getClass() + " displayData() ");
		// Posted to the main looper because it touches views and dialogs, whatever thread the
		// listener was called on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.v("UNPD Logs", getClass() + " displayData() mHandler run");
				Log.v("UNPD Logs", getClass() + " displayData() mHandler run isPullToRefreshCall" + isPullToRefreshCall);
				/**
				 * If the download failed show the download failed message,
				 * then display whatever data is already loaded
				 */
				if (downloadFailed) {
					// The progress dialog is closed before the failure alert so the two do not
					// stack.
					mProgressDialog.dismiss();
					showDownloadFailed();
				}

				/**
				 * If Pull to refresh call is true stop the refresh view
				 * otherwise stop progress Dialog
				 */
				if (isPullToRefreshCall) {
					refreshCompleted();
					isPullToRefreshCall = false;
				} else {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

				}
				// The request is finished, so clearing the field stops onCancel from cancelling
				// it.
				operation = null;
				// A new adapter is built on every load and gets its own copies of lstValues
				// through setArrayList.
				mBusinessSeminarAdapter = new BusinessSeminarAdapter();
				mPullRefreshListView.setAdapter(mBusinessSeminarAdapter);
				mBusinessSeminarAdapter.setArrayList(lstValues);
				mBusinessSeminarAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void listItemClicked(GenericDataObject dataObject, int position) {
		Log.v("UNPD Logs", "Clicked ");
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		Log.d("UNPD Logs", "Cancelled Request");
		if (operation != null) {
			operation.cancel();
		}
		Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG);
		toast.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing 0 for both animations shows the screen with no transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onRefresh() {
		isPullToRefreshCall = true;
		loadData();
	}

	protected void refreshCompleted() {
		// Stops the swipe spinner. This is called only from posted main-thread runnables.
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Failures while restoring saved view state are printed and swallowed, so the activity
		// carries on with fresh views.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			System.out.println("Exception onRestoreInstanceState" + e.getMessage());
		}
	}

	@Override
	public void emptyOnClick(View v) {
	}

	/**
	 * Keeps two lists: allDataObjects holds every loaded row, and filteredDataObjs holds the rows
	 * the list actually shows. getCount and getItem read only the filtered list.
	 */
	private class BusinessSeminarAdapter extends BaseAdapter {
		private ArrayList<GenericDataObject> filteredDataObjs;
		private ArrayList<GenericDataObject> allDataObjects;

		public BusinessSeminarAdapter() {
			filteredDataObjs = new ArrayList<GenericDataObject>();
			allDataObjects = new ArrayList<GenericDataObject>();
		}

		/**
		 * Copies the elements so that later changes to the caller's list, such as
		 * lstValues.clear(), leave both adapter lists untouched.
		 */
		public void setArrayList(ArrayList<GenericDataObject> dataObjs) {
			allDataObjects.clear();
			filteredDataObjs.clear();
			filteredDataObjs.addAll(dataObjs);
			allDataObjects.addAll(dataObjs);
		}

		@Override
		public int getCount() {
			return filteredDataObjs.size();
		}

		@Override
		public GenericDataObject getItem(int position) {
			return filteredDataObjs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final BusinessSeminarObject businessObj;

			// Restarting at position 0 makes the stripes start from the top. For rows 0, 1 and 2
			// the flag becomes true, false, true, giving platinum, isabelline, platinum.
			if (position == 0) {
				toggleColour = false;
			}

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(BusinessSeminarMainActivity.this).inflate(R.layout.row_business_seminar, null);

				holder.country = (TextView) convertView.findViewById(R.id.textView_country);

				holder.time = (TextView) convertView.findViewById(R.id.textView_time);

				holder.status = (TextView) convertView.findViewById(R.id.textView_status);

				holder.email = (ImageView) convertView.findViewById(R.id.image_email);

				holder.calendar = (ImageView) convertView.findViewById(R.id.image_addcalendar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cast holds because loadData adds only BusinessSeminarObject instances to the
			// list.
			businessObj = (BusinessSeminarObject) filteredDataObjs.get(position);
			
			holder.country.setText(businessObj.getTitle());
			holder.time.setText(businessObj.getSubTitle());
			holder.status.setText(businessObj.getRemarks());

			// Listeners are set on every bind, so a recycled row always acts on the seminar it
			// currently shows, captured in businessObj.
			holder.email.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("UNPD Logs", getClass() + "onclick email " + businessObj.getTitle());

					// The mail subject is built from the city only; the other details go into the
					// HTML body.
					String subject = "UNPD Business Seminar held in " + businessObj.getCity();

					String body = returnEmailBody(businessObj);

					UtilMethods.sendEmail(BusinessSeminarMainActivity.this, subject, body);
					AnalyticTracker.googleAnalyticSharedManager().logEvent(businessObj.getTitle(), "Shared (Mail/Calendar)");

				}
			});

			holder.calendar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("UNPD Logs", getClass() + "onclick calendar " + businessObj.getTitle());
					AnalyticTracker.googleAnalyticSharedManager().logEvent(businessObj.getTitle(), "Shared (Mail/Calendar)");
					calendarDialogue(businessObj);
				}
			});

			// Opens the detail screen and passes the seminar's nid and title as extras.
			convertView.setOnClickListener(v -> {
				Log.i("UNPD Logs", "Seminar Item Clicked!");
				Intent i = new Intent(context, BusinessSeminarEventDetailMainActivity.class);
				i.putExtra("nid", businessObj.getNid());
				i.putExtra("title", businessObj.getTitle());
				BusinessSeminarMainActivity.this.context.startActivity(i);
			});

			// Flipped before use, so the first row after a reset is drawn in platinum.
			toggleColour = !toggleColour;

			if (toggleColour) {
				convertView.setBackgroundColor(Constants.COLOR_PLATINUM);
			} else {
				convertView.setBackgroundColor(Constants.COLOR_ISABELLINE);
			}

			return convertView;
		}

		/**
		 * Each line is added only when its field is non-empty (a date only when it can be read), so
		 * seminars with missing data produce shorter bodies instead of blank labels.
		 */
		private String returnEmailBody(BusinessSeminarObject businessObj) {
			String builder = "Hi, <br><br>Please find below information on the subject Business Seminar as listed on the UNPD Mobile App and Website:</br><br>"
					+ (businessObj.getCountry().equalsIgnoreCase("") ? "" : "<br><b>Organised By:</b> " + businessObj.getCountry())
					+ (businessObj.getCity().equalsIgnoreCase("") ? "" : "<br><b>Held in:</b> " + businessObj.getCity())
					+ (UtilMethods.parseDateToString(businessObj.getStart_date()) == null ? "" : "<br><b>Start:</b> " + UtilMethods.parseDateToString(businessObj.getStart_date()))
					+ (UtilMethods.parseDateToString(businessObj.getEnd_date()) == null ? "" : "<br><b>End:</b> " + UtilMethods.parseDateToString(businessObj.getEnd_date()))
					+ (businessObj.getRemarks().equalsIgnoreCase("") ? "" : "<br><b>Current Status:</b> " + businessObj.getRemarks());

			// The fragments are wrapped in a complete HTML document before they are passed to the
			// email helper.
			return "<!DOCTYPE html>" + "<html><body>" + builder + "</body></html>";
		}

		class ViewHolder {
			private TextView country;
			private TextView time;
			private TextView status;
			private ImageView email;
			private ImageView calendar;
		}

		public void calendarDialogue(final BusinessSeminarObject businessObj) {
			// Not cancelable, so the user must answer yes or no. Only yes continues to
			// addToCalendar.
			AlertDialog.Builder addCalendarDialog = new AlertDialog.Builder(context);
			addCalendarDialog.setTitle(getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_title));
			addCalendarDialog.setMessage(getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_message_addCalendar)).setCancelable(false)
					.setPositiveButton(getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							addToCalendar(businessObj);
						}
					}).setNegativeButton(getApplicationContext().getResources().getString(R.string.commodity_detail_dialog_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = addCalendarDialog.create();
			alert.show();

		}

		/**
		 * A missing or unreadable date makes the parse or getTime fail; no calendar entry is made
		 * and the user is told so.
		 */
		public void addToCalendar(BusinessSeminarObject businessObj) {
			try {
				Date startDate = new Date();
				Date endDate = new Date();

				startDate = UtilMethods.parseDateToDate(businessObj.getStart_date());
				endDate = UtilMethods.parseDateToDate(businessObj.getEnd_date());
				long timeStart = startDate.getTime();
				long timeEnd = endDate.getTime();

				Log.v("UNPD Logs", "AddToCalendar : timeStart " + timeStart + " : timeEnd " + timeEnd);

				// The title joins city and remarks. For example, city X and remarks Open give the
				// title "... held in X - Status: Open".
				final String eventTitle = "UNPD Business Seminar held in " + businessObj.getCity() + " - Status: " + businessObj.getRemarks();

				UtilMethods.addToCalendar(context, eventTitle, "", "", timeStart, timeEnd, true, businessObj.getNid());
			} catch (Exception e) {
				Log.d("UNPD Logs", getClass() + " addToCalendar => " + e.getMessage());
				Toast.makeText(context, "The event could not be added to your calendar", Toast.LENGTH_SHORT).show();
			}
		}

		public void filter(String charText) {
			// Both the query and each title are lowercased with the default locale, so matching
			// ignores case.
			charText = charText.toLowerCase(Locale.getDefault());
			filteredDataObjs.clear();
			toggleColour = false;
			// An empty query restores every row. Otherwise a row is kept when its title contains
			// the query anywhere, so "ne" matches both "Geneva" and "Nairobi".
			if (charText.length() == 0) {
				filteredDataObjs.addAll(allDataObjects);
			} else {
				for (GenericDataObject object : allDataObjects) {
					Log.v("UNPD Logs", getClass() + " filter=> " + object.getTitle() + "object");
					if (object.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
						Log.v("UNPD Logs", getClass() + " filter=> " + object.getTitle() + "equal");
						filteredDataObjs.add(object);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
}
