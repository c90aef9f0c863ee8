/*
 * Displays yearly trend values as an animated, horizontally scrolling bar chart, for one of two
 * datasets that the VPO and NPO buttons switch between. initlaizeViews binds the views, measures a
 * hidden placeholder layout once through a global-layout listener, and starts the HTTP load for
 * the selected dataset. The loader's listener parses the JSON into a BarObject list and calls
 * displayData, which moves to the main thread. drawChart acts only once both isDataLoaded and
 * isHeightWidthCalculated are true, so whichever of measuring and loading finishes second draws
 * the chart. The two lists stay cached across switches, and the shared fields for scale, size and
 * animationTime are rebuilt on every draw.
 */
package org.UN.PD.MobileApp.statistics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.Rotate3dAnimation;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.view.customviews.CustomFontTextView;
import org.UN.PD.MobileApp.view.customviews.VerticalTextView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity handles its own button clicks and the cancelling of the progress dialog, which
 * stops any pending request.
 */
public class TrendsActivity extends SidebarActivity implements
		View.OnClickListener, DialogInterface.OnCancelListener {

	private DrawerLayout mDrawerLayout;
	public ImageView menu;

	private ImageView imgStaticsBack, imgReload;
	private CustomFontTextView txtNoDataToDisplay, txtValue, txtYear;
	private LinearLayout mLabel;
	private Button btnVPO, btnNPO;

	/**
	 * Selects which list, loader and label set are active; false means VPO, which is also the
	 * default.
	 */
	boolean isNPOSelected;
	/**
	 * Created once and reused across re-initialisation; cancelling it by the user triggers
	 * onCancel.
	 */
	private ProgressDialog mStaticProgressDialog;
	private LinearLayout mScrollLayout, backgroundLayout, mTempLayout,
			barChartYLabels;
	private HorizontalScrollView mHorizontalScrollView;
	private CountDownTimer mScrollTimer;

	private RelativeLayout barChartLayout;
	private View yLabelLine, paddingView;

	/**
	 * chartMaxValue is the axis top, 1.2 times the largest value; intervalValue is the step
	 * between Y labels, a multiple of 1000 and never below 1000.
	 */
	private double chartMaxValue, intervalValue;
	/**
	 * layoutHeight is the height on which bar heights are scaled, 85% of the measured placeholder
	 * height; time is the scroll offset in pixels advanced by the auto-scroll timer.
	 */
	private int layoutWidth, layoutHeight, textViewHeight, time, barViewHeight,
			textViewLabelSize;

	/**
	 * isTimerNeeded is cleared only when, on a tablet, every bar fits the screen width, so no
	 * auto-scroll is needed.
	 */
	private boolean isDataLoaded, isHeightWidthCalculated, isTimerNeeded;

	/**
	 * Share of the measured height kept above the bars; for example, 1000 px measured leaves 850
	 * px for the bar scale.
	 */
	private final static float HEIGHT_FACTOR = 0.15f;
	private static final int DEFAULT_BAR_WIDTH = 80;
	private static final int BAR_PADDING_WIDTH = 40;
	private static final int BAR_MAX_Y_LABELS = 6;
	private static final int BAR_CHART_ANIMATION_TIME = 1000;

	private HTTPOperation httpOperationVPO, httpOperationNPO;
	private ArrayList<BarObject> lstVPO, lstNPO;
	/**
	 * The third HTTPOperation constructor argument is the negation of isRefreshCall; reload sets
	 * it to true and displayData resets it.
	 */
	private boolean isRefreshCall = false, downloadFailed;
	/**
	 * Slide duration for the next bar; it starts at 1000 ms, grows by 100 ms per bar, and also
	 * sizes the scroll timer.
	 */
	private int animationTime = BAR_CHART_ANIMATION_TIME;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; tablets may rotate and then go through
		// onConfigurationChanged.
		if (!UtilMethods.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		DataManager.sharedManager().activityStack.add(this);

		isNPOSelected = false;
		initlaizeViews();

	}

	/**
	 * Rebuilds the whole UI and starts a fresh load of the selected dataset, so every view field
	 * is re-bound each time it runs, from onCreate and from onConfigurationChanged alike.
	 */
	private void initlaizeViews() {
		setContentView(R.layout.statistics_barchart_new);
		Typeface mFont = Typeface.createFromAsset(getAssets(),
				"fonts/Strait-Regular.ttf");

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		setSideBarList(mDrawerLayout);

		if (UtilMethods.isTablet()) {
			textViewLabelSize = 16;
		} else {
			textViewLabelSize = 12;
		}

		paddingView = findViewById(R.id.paddingView);
		paddingView.setBackgroundColor(Color.WHITE);
		backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
		backgroundLayout.setBackgroundColor(Color.WHITE);

		mLabel = (LinearLayout) findViewById(R.id.linearLayoutStatsBarChartLabel);
		yLabelLine = findViewById(R.id.yLabelLine);
		yLabelLine.setVisibility(View.INVISIBLE);
		txtNoDataToDisplay = (CustomFontTextView) findViewById(R.id.txtNoDataToDisplay);

		barChartLayout = (RelativeLayout) findViewById(R.id.barChartLayout);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.barChartHorizontalScrollView);
		mHorizontalScrollView.setSmoothScrollingEnabled(true);

		// The null check keeps a single dialog instance across repeated calls of this method.
		if (mStaticProgressDialog == null) {
			mStaticProgressDialog = new ProgressDialog(this);
			mStaticProgressDialog.setTitle("Loading");
			mStaticProgressDialog.setMessage("Please Wait...");
			mStaticProgressDialog.setCanceledOnTouchOutside(false);
			mStaticProgressDialog.setOnCancelListener(this);
		}

		imgStaticsBack = (ImageView) findViewById(R.id.imgStaticsBack);
		imgStaticsBack.setOnClickListener(this);

		imgReload = (ImageView) findViewById(R.id.imgStaticsTrendsReload);
		imgReload.setOnClickListener(this);

		btnVPO = (Button) findViewById(R.id.btnStatisTrendVPO);
		btnNPO = (Button) findViewById(R.id.btnStatisTrendNPO);
		btnVPO.setOnClickListener(this);
		btnNPO.setOnClickListener(this);
		btnNPO.setTypeface(mFont);
		btnVPO.setTypeface(mFont);
		if (UtilMethods.isTablet()) {
			btnNPO.setTextSize(20);
			btnVPO.setTextSize(20);
		} else {
			btnNPO.setTextSize(15);
			btnVPO.setTextSize(15);
		}
		menu = (ImageView) findViewById(R.id.image_menu);
		
		if (UtilMethods.isTablet()) {
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.VISIBLE);
		}

		txtValue = (CustomFontTextView) findViewById(R.id.txtValue);
		txtYear = (CustomFontTextView) findViewById(R.id.txtYear);
		barChartYLabels = (LinearLayout) findViewById(R.id.barChartYLabels);
		mScrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		mTempLayout = (LinearLayout) findViewById(R.id.linearTempTesting);

		// Sizes are unknown until layout, so this listener reads the placeholder's size, hides it,
		// shows the scroll view, trims the height by HEIGHT_FACTOR and then tries to draw. It
		// removes itself so it runs once per call of initlaizeViews.
		mTempLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {

						layoutWidth = mTempLayout.getWidth();
						layoutHeight = mTempLayout.getHeight();

						mTempLayout.setVisibility(View.GONE);
						mHorizontalScrollView.setVisibility(View.VISIBLE);

						Log.d("UNPD Logs", "layoutWidth " + layoutWidth
								+ " layoutHeight " + layoutHeight);

						layoutHeight = (int) (layoutHeight - layoutHeight
								* HEIGHT_FACTOR);
						isHeightWidthCalculated = true;
						drawChart();
						// removeOnGlobalLayoutListener exists only from API 16; older versions
						// need the deprecated name.
						if (Build.VERSION.SDK_INT >= 16) {
							mTempLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							mTempLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});

		// Any touch on the bars stops the auto-scroll so it does not fight the user's drag;
		// returning false lets the scroll view still handle the event.
		mScrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (mScrollTimer != null) {
					mScrollTimer.cancel();
				}

				return false;
			}
		});

		// Keeps the current selection after a configuration change and always fetches that dataset
		// again, even when a cached list exists.
		if (isNPOSelected) {
			mLabel.setVisibility(View.INVISIBLE);
			isNPOSelected = true;
			txtValue.setText("");
			txtYear.setText("");
			btnNPO.setSelected(true);
			btnVPO.setSelected(false);

			btnNPO.setTextColor(Color.WHITE);
			btnVPO.setTextColor(Color.parseColor("#1879FF"));

			loadNPOValues();

		} else {
			mLabel.setVisibility(View.VISIBLE);
			txtValue.setText("");
			txtYear.setText("");
			btnNPO.setSelected(false);
			btnVPO.setSelected(true);
			btnNPO.setTextColor(Color.parseColor("#1879FF"));
			btnVPO.setTextColor(Color.WHITE);

			loadVPOValues();
		}

	}

	/**
	 * Dismisses the dialog and cancels in-flight requests before rebuilding, so a pending response
	 * does not land on the discarded views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mStaticProgressDialog != null) {
			mStaticProgressDialog.dismiss();
		}

		if (httpOperationNPO != null) {
			httpOperationNPO.cancel();
		}
		if (httpOperationVPO != null) {
			httpOperationVPO.cancel();
		}

		initlaizeViews();

	}

	/**
	 * Does nothing until both the data and the layout size are ready. Each call clears and fully
	 * redraws the Y labels, the padding column and the bars for the selected list.
	 */
	private void drawChart() {

		if (isDataLoaded && isHeightWidthCalculated) {

			if (mScrollTimer != null) {
				mScrollTimer.cancel();
			}

			// Without clearing, a redraw after a switch or reload would append to the old bars and
			// labels.
			mScrollLayout.removeAllViews();
			barChartYLabels.removeAllViews();

			// Reset so that the first bar again slides for 1000 ms.
			animationTime = BAR_CHART_ANIMATION_TIME;

			calculateChartData();

			barChartLayout.setVisibility(View.VISIBLE);
			txtNoDataToDisplay.setVisibility(View.GONE);
			yLabelLine.setVisibility(View.VISIBLE);
			drawYLabesl();
			mHorizontalScrollView.fullScroll(View.FOCUS_LEFT);

			// calculate padding
			initialPadding();

			ArrayList<? extends BarObject> lstValues = null;

			// A null or empty list leaves lstValues null, which hides the chart and shows the
			// no-data text instead.
			if (isNPOSelected) {
				if (lstNPO != null && lstNPO.size() > 0) {
					Collections.sort(lstNPO, new BarObjectComparator());
					lstValues = lstNPO;
				}
			} else {
				if (lstVPO != null && lstVPO.size() > 0) {
					Collections.sort(lstVPO, new BarObjectComparator());
					lstValues = lstVPO;
				}
			}

			int barWidth = DEFAULT_BAR_WIDTH, widthInCal = DEFAULT_BAR_WIDTH;
			isTimerNeeded = true;

			// On tablets the bars are widened to fill the screen when possible. For example, a
			// width of 1000 with 5 bars gives (1000-40)/5-40 = 152, which is at least 80, so bars
			// are 152 px wide and 5*(152+40)+40 = 1000 fits exactly with no scrolling. With 20
			// bars the result is 8, so the default 80 is kept and the timer runs.
			if (UtilMethods.isTablet()) {
				if (isHeightWidthCalculated && lstValues != null
						&& lstValues.size() > 0) {
					widthInCal = (layoutWidth - BAR_PADDING_WIDTH)
							/ lstValues.size() - BAR_PADDING_WIDTH;
				}

				if (widthInCal >= DEFAULT_BAR_WIDTH) {
					barWidth = widthInCal;
					isTimerNeeded = false;
				}
			}

			Log.i("UNPD Logs", "barWidth " + barWidth);
			// Adding Bar to Layout

			if (lstValues != null && lstValues.size() > 0) {
				for (int i = 0; i < lstValues.size(); i++) {

					BarObject bar = lstValues.get(i);
					addbar(bar.getYear(), bar.getValue(), barWidth);
				}
			} else {
				barChartLayout.setVisibility(View.GONE);
				txtNoDataToDisplay.setVisibility(View.VISIBLE);
			}

			final int enableDelay = 500; // Delay of 0.5 seconds
			final int scrollTime = 2000; // Scroll View for 2 sec for default

			// Calculate the scroll from first to last year
			final int timerTime = animationTime + enableDelay + scrollTime;
			time = 0;
			mScrollTimer = new CountDownTimer(timerTime, 10) {

				public void onTick(long millisUntilFinished) {
					if (millisUntilFinished < scrollTime) {
						time = time + 15;
						mHorizontalScrollView.scrollTo(time, 0);
					}
				}

				public void onFinish() {
				}

			};

			// The timer is still created when not started, so later cancel calls on it are
			// harmless.
			if (isTimerNeeded) {
				mScrollTimer.start();
			}

		}

	}

	/**
	 * Computes the axis top as 1.2 times the largest value, and the step as a sixth of that,
	 * truncated down to whole thousands by setScale(-3, ROUND_DOWN); a step of zero becomes 1000.
	 * For example, a max of 50000 gives a top of 60000 and a step of 10000, while a max of 4000
	 * gives 4800, then 800, truncated to 0 and so replaced by 1000. A null list leaves both values
	 * from the previous draw.
	 */
	private void calculateChartData() {

		if (isNPOSelected && lstNPO != null) { // NPO Selected
			float nMax = 0f;
			for (BarObject bar : lstNPO) {
				if (bar.getValue() > nMax) {
					nMax = bar.getValue();
				}
			}

			float maxY = (float) (nMax + (nMax * 0.2));

			// Going through String.valueOf gives BigDecimal the printed float value rather than
			// its exact binary expansion.
			BigDecimal bd = new BigDecimal(String.valueOf(maxY / BAR_MAX_Y_LABELS));
			bd = bd.setScale(-3, BigDecimal.ROUND_DOWN);
			double temp = bd.doubleValue();

			if (temp <= 0) {
				temp = 1000;
			}
			intervalValue = temp;

			chartMaxValue = maxY;
		} else if (!isNPOSelected && lstVPO != null) { // VPO selected
			float nMax = 0f;
			for (BarObject bar : lstVPO) {
				if (bar.getValue() > nMax) {
					nMax = bar.getValue();
				}
			}

			Log.d("UNPD Logs", "Max Value " + nMax);

			float maxY = (float) (nMax + (nMax * 0.2));

			BigDecimal bd = new BigDecimal(String.valueOf(maxY / BAR_MAX_Y_LABELS));
			bd = bd.setScale(-3, BigDecimal.ROUND_DOWN);
			double temp = bd.doubleValue();

			if (temp <= 0) {
				temp = 1000;
			}
			intervalValue = temp;
			chartMaxValue = maxY;
		}

		textViewHeight = (int) UtilMethods.convertDpToPixel(50, this);
		barViewHeight = (int) UtilMethods.convertDpToPixel(2, this);
	}

	/**
	 * Builds one bar column as a vertical, bottom-aligned LinearLayout whose children, from top to
	 * bottom, are the value label, a 5 px line, the bar, the axis line and the year label. The
	 * column is 40 px wider than the bar, which leaves the gap between bars.
	 */
	private void addbar(int nYear, float nValue, int barWidth) {
		LinearLayout valueLayout = new LinearLayout(this);
		// The column height restores the trimmed layoutHeight to roughly the measured height; for
		// example, 850 + 127.5 truncates to 977.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				barWidth + BAR_PADDING_WIDTH, (int) (layoutHeight + layoutHeight
						* HEIGHT_FACTOR));
		valueLayout.setOrientation(LinearLayout.VERTICAL);
		valueLayout.setGravity(Gravity.BOTTOM);

		final CustomFontTextView txtYear = new CustomFontTextView(this);
		LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(
				barWidth, textViewHeight - barViewHeight);
		txtYear.setText("" + nYear);
		txtYear.setTextSize(textViewLabelSize);
		txtYear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		txtYear.setPadding(0, barViewHeight, 0, 0);
		txtYear.setTextColor(Color.BLACK);
		txtYear.setBackgroundColor(Color.WHITE);
		txtYear.setText("" + nYear);

		// Bottom line
		View bottomView = new View(this);
		LinearLayout.LayoutParams bottomViewParams = new LinearLayout.LayoutParams(
				barWidth + BAR_PADDING_WIDTH, barViewHeight);
		bottomView.setBackgroundColor(Color.BLACK);

		// The bar slides up from 1000 px below its place to 2 px below it; each later bar gets 100
		// ms more, so the bars arrive one after another from left to right.
		final TranslateAnimation aniSlide = new TranslateAnimation(0, 0,
				1000, 2);
		aniSlide.setDuration(animationTime);
		aniSlide.setInterpolator(new AccelerateDecelerateInterpolator());
		animationTime += 100; // Increment delay by 0.1 ( 100 millisecond)

		// Setup Bar
		double value = nValue / (chartMaxValue);
		value = value * 100 * (double) layoutHeight;
		value = value / 100;

		View bar = new View(this);
		LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(
				barWidth, (int) value);

		bar.setBackgroundColor(Color.parseColor("#3366CC"));

		final VerticalTextView txtTitle = new VerticalTextView(this, barWidth);
		LinearLayout.LayoutParams txtTitleParams = new LinearLayout.LayoutParams(
				barWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtTitle.setText("Title");
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(Color.BLACK);

		int textSize = UtilMethods.isTablet() ? 22 : 16;
		txtTitle.setTextSize(UtilMethods.convertDpToPixel(textSize,
				getApplicationContext()));

		// Formats with grouping and no decimals, so 1234567 becomes "1,234,567" using the default
		// locale's separator; on any exception the value is rounded with no grouping.
		try {
			DecimalFormat format = new DecimalFormat();
			format.setGroupingUsed(true);
			format.setGroupingSize(3);
			format.setMaximumFractionDigits(0);

			txtTitle.setText(format.format(nValue));
		} catch (Exception e) {
			Log.e("UNPD Logs","Exception addbar " + e.getMessage());
			txtTitle.setText(String.format("%.0f",nValue));
		}

		txtTitle.setTextSize(textViewLabelSize);
		// Hidden until the bar's slide ends; the listener then runs the rotation for 500 ms and
		// shows the label.
		txtTitle.setVisibility(View.INVISIBLE);

		final Rotate3dAnimation mRotateTitleAnim = new Rotate3dAnimation(-180,
				0, 0, textViewLabelSize * 2, 100, false);
		mRotateTitleAnim.setDuration(500);

		View topBarLine = new View(this);
		LinearLayout.LayoutParams topBarLineParams = new LinearLayout.LayoutParams(
				barWidth, 5);

		// The order of addView fixes the vertical stacking, and bottom gravity keeps every bar
		// standing on its axis line.
		valueLayout.addView(txtTitle, txtTitleParams);
		valueLayout.addView(topBarLine, topBarLineParams);
		valueLayout.addView(bar, bar_params);
		valueLayout.addView(bottomView, bottomViewParams);
		valueLayout.addView(txtYear, yearParams);
		mScrollLayout.addView(valueLayout, layoutParams);

		bar.startAnimation(aniSlide);

		aniSlide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				txtTitle.startAnimation(mRotateTitleAnim);
				txtTitle.setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * Adds a 40 px leading column holding only the axis line and an empty year row, so the axis
	 * starts at the left edge and the first bar is offset by the same gap as the others.
	 */
	private void initialPadding() {
		LinearLayout valueLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				BAR_PADDING_WIDTH, layoutHeight);
		valueLayout.setOrientation(LinearLayout.VERTICAL);
		valueLayout.setGravity(Gravity.BOTTOM);

		CustomFontTextView txtYear = new CustomFontTextView(this);
		LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(
				BAR_PADDING_WIDTH, textViewHeight - barViewHeight);

		// Bottom line
		View bottomView = new View(this);
		LinearLayout.LayoutParams bottomViewParams = new LinearLayout.LayoutParams(
				BAR_PADDING_WIDTH, barViewHeight);
		bottomView.setBackgroundColor(Color.BLACK);

		valueLayout.addView(bottomView, bottomViewParams);
		valueLayout.addView(txtYear, yearParams);

		mScrollLayout.addView(valueLayout, layoutParams);
	}

	// draw Y-Labels
	private void drawYLabesl() {

		// Duration of the top label's animation; each label below it gets 200 ms less, so with 6
		// labels they run 1500, 1300 and so on down to 500 ms.
		int nDelayTime = 1500;
		// The number of labels is the axis top divided by the step, rounded down. For example,
		// 60000 / 10000 = 6 and 4800 / 1000 = 4. Each label is one step high on the bars' scale, so
		// it stands at the height of a bar of its value.
		int yLabelCount = (int) (chartMaxValue / intervalValue);

		// draw max Y-Label
		for (int index = yLabelCount; index > 0; index--) {

			CustomFontTextView txtYLabel = new CustomFontTextView(this);

			float maxViewWidth = 0;

			// The fixed label column is 80 dp wide on tablets and 55 dp on phones.
			if (UtilMethods.isTablet()) {
				maxViewWidth = UtilMethods.convertDpToPixel(80, this);
			} else {
				maxViewWidth = UtilMethods.convertDpToPixel(55, this);
			}

			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					(int) maxViewWidth, (int) (layoutHeight * intervalValue / chartMaxValue));

			txtYLabel.setText(String.format("%.0f", (intervalValue) * index));

			txtYLabel.setTextSize(textViewLabelSize);
			txtYLabel.setPadding(0, 0,
					(int) UtilMethods.convertDpToPixel(5, this), 0);
			txtYLabel.setGravity(Gravity.RIGHT | Gravity.TOP);
			txtYLabel.setTextColor(Color.BLACK);
			txtYLabel.setBackgroundColor(Color.WHITE);

			AnimationSet anim = new AnimationSet(false);

			AlphaAnimation aAnim = new AlphaAnimation(0, 1);
			aAnim.setDuration((int) (nDelayTime * 0.6));

			Rotate3dAnimation mRotate = new Rotate3dAnimation(180, 0, 0,
					txtYLabel.getWidth() / 2, 100, false);
			mRotate.setYaxis = true;
			mRotate.setDuration(nDelayTime);

			anim.addAnimation(aAnim);
			anim.addAnimation(mRotate);

			barChartYLabels.addView(txtYLabel, textViewParams);
			txtYLabel.startAnimation(anim);
			nDelayTime -= 200;
		}
	}

	/**
	 * Clears isDataLoaded so that no redraw happens until this response is handled, builds a GET
	 * request, and shows the progress dialog after queueing it.
	 */
	private void loadVPOValues() {
		isDataLoaded = false;
		String urlString = "https://trends.example/statistics/getTrendPurchaseOrderMetaData"
				+ "?type=VPO";
		httpOperationVPO = new HTTPOperation(urlString, HTTPOperation.HTTP_GET,
				!isRefreshCall, Constants.DATABASE_EXPIRY_PROCUREMENT_TREND);

		httpOperationVPO
				.setListener(new HTTPOperationListener() {

					@Override
					public void downloadFinished(byte[] bytes,
							HTTPOperation operation) {

						// A new list replaces the cached one before parsing, so on a parse error
						// it keeps only the entries read before the failure. Each element must be
						// an object with "year" and "total" strings.
						lstVPO = new ArrayList<BarObject>();
						try {
							String result = new String(bytes);
							JSONArray valuesArray = new JSONArray(result);

							for (int i = 0; i < valuesArray.length(); i++) {
								JSONObject jsonData = valuesArray
										.getJSONObject(i);
								lstVPO.add(new BarObject(jsonData
										.getString("year"), jsonData
										.getString("total")));
							}

							// The JSON parse result decides whether displayData shows the failure
							// alert.
							downloadFailed = false;
						} catch (Exception e) {
							downloadFailed = true;
							Log.e("UNPD Logs", getClass() + "httpOperationVPO Exception "
									+ e.getMessage());
							e.printStackTrace();
							AnalyticTracker.googleAnalyticSharedManager()
									.reportError(
											"Error while parsing JSON response from server. Reason: "
													+ e.getMessage());

						}

						displayData();

					}

					@Override
					public void downloadFailed(HTTPOperation operation) {
						// When there is no network, the dialog is dismissed, the chart is redrawn
						// from the lists as they stand, and a network error dialog is shown, all
						// on the main thread; downloadFailed is left as it was.
						if (operation.isNetworkNotAvailable()) {
							Handler handler = new Handler(Looper
									.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (mStaticProgressDialog != null) {
										mStaticProgressDialog.dismiss();
									}

									displayData();

									UtilMethods
											.showNetworkErrorDialog(TrendsActivity.this);
								}

							});

							return;
						}

						// Any other failure sets the failure flag, and displayData then shows the
						// alert and redraws.
						Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());

						downloadFailed = true;
						displayData();
					}
				});

		OperationQueue.sharedQueue().addOperationToMultiExecutor(
				httpOperationVPO);
		if (!mStaticProgressDialog.isShowing()) {
			mStaticProgressDialog.show();
		}

	}

	/**
	 * Works the same way as loadVPOValues, but for type NPO, storing into lstNPO and reading the
	 * "count" field instead of "total".
	 */
	private void loadNPOValues() {
		isDataLoaded = false;
		String urlString = "https://trends.example/statistics/getTrendPurchaseOrderMetaData"
				+ "?type=NPO";
		httpOperationNPO = new HTTPOperation(urlString, HTTPOperation.HTTP_GET,
				!isRefreshCall, Constants.DATABASE_EXPIRY_PROCUREMENT_TREND);

		httpOperationNPO
				.setListener(new HTTPOperationListener() {

					@Override
					public void downloadFinished(byte[] bytes,
							HTTPOperation operation) {

						lstNPO = new ArrayList<BarObject>();

						try {
							String result = new String(bytes);
							JSONArray valuesArray = new JSONArray(result);

							for (int i = 0; i < valuesArray.length(); i++) {
								JSONObject jsonData = valuesArray
										.getJSONObject(i);
								lstNPO.add(new BarObject(jsonData
										.getString("year"), jsonData
										.getString("count")));

							}

							downloadFailed = false;
						} catch (Exception e) {
							downloadFailed = true;
							Log.e("UNPD Logs", getClass() + "httpOperationNPO Exception "
									+ e.getMessage());
							e.printStackTrace();
							AnalyticTracker.googleAnalyticSharedManager()
									.reportError(
											"Error while parsing JSON response from server. Reason: "
													+ e.getMessage());

						}

						displayData();

					}

					@Override
					public void downloadFailed(HTTPOperation operation) {
						// The no-network path is handled the same way as in the VPO loader.
						if (operation.isNetworkNotAvailable()) {
							Handler handler = new Handler(Looper
									.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (mStaticProgressDialog != null) {
										mStaticProgressDialog.dismiss();
									}

									displayData();

									UtilMethods
											.showNetworkErrorDialog(TrendsActivity.this);
								}

							});

							return;
						}

						Log.e("UNPD Logs", getClass() + " downloadFailed " + operation.getResponseCode());

						downloadFailed = true;
						displayData();
					}
				});

		OperationQueue.sharedQueue().addOperationToMultiExecutor(
				httpOperationNPO);
		if (!mStaticProgressDialog.isShowing()) {
			mStaticProgressDialog.show();
		}

	}

	/**
	 * The download callbacks may run off the main thread, so all UI work is posted to the main
	 * looper. It dismisses the dialog, alerts on failure, marks the data loaded and redraws. It
	 * then drops both operation references so that later cancel calls skip them, and logs the
	 * visit event.
	 */
	public void displayData() {

		Handler mHandler = new Handler(getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				isRefreshCall = false;

				if (mStaticProgressDialog.isShowing()) {
					mStaticProgressDialog.dismiss();
				}

				if (downloadFailed) {
					showDownloadFailed();
				}

				paddingView.setBackgroundColor(Color.WHITE);
				isDataLoaded = true;

				drawChart();

				httpOperationNPO = null;
				httpOperationVPO = null;

				AnalyticTracker.googleAnalyticSharedManager().logEvent(
						"Procurement Trend", "Visited");

			}
		});

	}

	/**
	 * A dataset button acts only when it changes the selection. A non-null cached list, even an
	 * empty one, is redrawn without a new fetch; only reload fetches again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnStatisTrendNPO:
			if (isNPOSelected) {
				// returns
			} else {
				// The label row is hidden for NPO and shown for VPO.
				mLabel.setVisibility(View.INVISIBLE);

				if (mScrollTimer != null) {
					mScrollTimer.cancel();
				}

				isNPOSelected = true;
				txtValue.setText("");
				txtYear.setText("");
				btnNPO.setSelected(true);
				btnVPO.setSelected(false);

				btnNPO.setTextColor(Color.WHITE);
				btnVPO.setTextColor(Color.parseColor("#1879FF"));

				if (lstNPO == null) {
					loadNPOValues();
				} else {
					drawChart();
				}
			}
			break;

		case R.id.btnStatisTrendVPO:
			if (isNPOSelected) {
				mLabel.setVisibility(View.VISIBLE);

				if (mScrollTimer != null) {
					mScrollTimer.cancel();
				}

				isNPOSelected = false;
				txtValue.setText("");
				txtYear.setText("");
				btnNPO.setSelected(false);
				btnVPO.setSelected(true);

				btnNPO.setTextColor(Color.parseColor("#1879FF"));
				btnVPO.setTextColor(Color.WHITE);

				if (lstVPO == null) {
					loadVPOValues();
				} else {
					drawChart();
				}
			}
			break;
		case R.id.imgStaticsBack:

			// Stops the auto-scroll so it does not keep running after leaving the screen.
			if (mScrollTimer != null) {
				mScrollTimer.cancel();
			}

			onBackPressed();
			break;
		case R.id.imgStaticsTrendsReload:

			if (mScrollTimer != null) {
				mScrollTimer.cancel();
			}

			// Marks the next request as a refresh and reloads only the selected dataset; the other
			// cached list is kept.
			isRefreshCall = true;

			if (isNPOSelected) {
				txtValue.setText("");
				txtYear.setText("");
				btnNPO.setSelected(true);
				btnVPO.setSelected(false);

				btnNPO.setTextColor(Color.WHITE);
				btnVPO.setTextColor(Color.parseColor("#1879FF"));

				loadNPOValues();
			} else {
				txtValue.setText("");
				txtYear.setText("");
				btnNPO.setSelected(false);
				btnVPO.setSelected(true);

				btnNPO.setTextColor(Color.parseColor("#1879FF"));
				btnVPO.setTextColor(Color.WHITE);

				loadVPOValues();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Runs when the user cancels the progress dialog (touching outside is disabled); it cancels
	 * whichever requests are still held and tells the user with a toast.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("UNPD Logs", "Cancelled Request");

		if (httpOperationNPO != null) {
			httpOperationNPO.cancel();
		}
		if (httpOperationVPO != null) {
			httpOperationVPO.cancel();
		}

		Toast.makeText(
				getApplicationContext(),
				getApplicationContext().getString(
						R.string.http_request_cancelled), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Any exception from building or showing the alert is logged and swallowed, so a failed alert
	 * does not interrupt the redraw that follows in displayData.
	 */
	private void showDownloadFailed() {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
			AlertDialog alert = builder.create();

			alert.show();
		} catch (Exception e) {
			Log.d("UNPD Logs", getClass() + " showDownloadFailed=> " + e.getMessage());
		}

	}

}
