/*
 * Shows the pie-chart data behind a statistics screen as a searchable list and reports the tapped
 * entry back through the static currentSelection fields of CountryDetailsActivity or
 * CommodityDetailsActivity. A caller fills the static lists with setDataObjects and then starts
 * the activity with the extras isCountryList and screen_title. onCreate builds the adapter from
 * those lists, and the search box's watcher rebuilds it on each edit. Country lists show a Top 20
 * section (every data entry but the last) and an Others section from the second list, while
 * commodity lists show every entry without sections. Closing goes through onBackPressed, whose
 * goBack flag decides whether the chart activity closes too.
 */
package org.UN.PD.MobileApp.statistics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Locale;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.PinnedAdapter;
import org.UN.PD.MobileApp.customlist.PinnedSectionListView;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class StatisticsDetailList extends SidebarActivity {

    private static final String OTHERS = "Others";
    private static final String TOP_20 = "Top 20";

    private EditText edtSearch;
    private ImageView imgBack;
    private ImageView imgGraph;
    private Button btnClearList;
    private PinnedSectionListView mListView;
    private PinnedAdapter mPinnedSectionListAdapter;
    private DrawerLayout mDrawerLayout;
    /**
     * When true, onBackPressed also clears both selections and finishes the chart activity; row
     * taps and the graph icon set it false so that only this screen closes.
     */
    private boolean goBack = true;
    public ImageView menu;
    private TextView txtTitle;

    private boolean isCountyList;
    /**
     * Static so setDataObjects can fill these lists before the activity exists; every instance
     * reads the same two lists.
     */
    private static ArrayList<PCObject> dataObjects = new ArrayList<>();
    private static ArrayList<PCObject> otherObjects = new ArrayList<>();

    /**
     * One-shot flag read at the end of onCreate to scroll a country list to its Others header; it
     * is reset there after use.
     */
    public static boolean moveToOthers;

    /**
     * The chart screen that set the data, finished together with this one when the user leaves
     * without choosing an entry.
     */
    private static Activity mActivity;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (UtilMethods.mActivity == null) {
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_detail_listview);

        // Both extras must be present, since getExtras() is dereferenced directly for
        // isCountryList and screen_title.
        isCountyList = getIntent().getExtras().getBoolean("isCountryList");
        DataManager.sharedManager().activityStack.add(this);
        Typeface mTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/Strait-Regular.ttf");
        txtTitle = (TextView) findViewById(R.id.txtStaticsPieChartDetailListTitle);
        txtTitle.setText(getIntent().getExtras().getString("screen_title"));

        if (isCountyList) {
            CountryDetailsActivity.showSlideAnim = true;
        } else {
            CommodityDetailsActivity.showSlideAnim = true;
        }

        Log.d("UNPD Logs", "isCountyList " + isCountyList);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSideBarList(mDrawerLayout);

        mPinnedSectionListAdapter = new PinnedAdapter(this,
                R.layout.statistics_piechart_listview_row);

        btnClearList = (Button) findViewById(R.id.btnStatisticsDetailListClearSearchText);
        btnClearList.setVisibility(View.GONE);
        btnClearList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
                btnClearList.setVisibility(View.GONE);
            }
        });

        menu = (ImageView) findViewById(R.id.image_menu);
        menu.setEnabled(true);

        if (UtilMethods.isTablet()) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.VISIBLE);
        }

        // The back icon closes the chart activity and this one, with both selections reset to -1,
        // so no slice stays chosen.
        imgBack = (ImageView) findViewById(R.id.imgStaticsPieChartDetailListBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryDetailsActivity.currentSelection = -1;
                CommodityDetailsActivity.currentSelection = -1;
                try {
                    mActivity.finish();

                    StatisticsDetailList.this.finish();
                } catch (Exception e) {
                    // Any exception while finishing is only logged, so the tap never crashes the
                    // screen.
                    Log.e("UNPD Logs", "StatisticsDetailList: Exception "
                            + e.getMessage() + " isCountyList " + isCountyList);
                }
            }
        });

        imgGraph = (ImageView) findViewById(R.id.imgDetailListPieChart);
        imgGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("LOG_TAG", "imgGraph onclick");
                CountryDetailsActivity.currentSelection = -1;
                CommodityDetailsActivity.currentSelection = -1;
                // Clearing goBack before onBackPressed keeps the chart activity open and leaves
                // currentSelection at -1.
                goBack = false;
                StatisticsDetailList.this.onBackPressed();
            }
        });

        if (isCountyList) {
            mPinnedSectionListAdapter.clear();
            mPinnedSectionListAdapter
                    .addSection(new PCObject(TOP_20, 0.0));
            // The last data entry is left out because it stands for the Others slice, whose
            // members are listed from otherObjects instead; with 21 entries, indices 0 to 19 go
            // under Top 20. An empty list gives a bound of -1, so the loop does not run.
            for (int i = 0; i < dataObjects.size() - 1; i++) {
                PCObject temp = dataObjects.get(i);
                mPinnedSectionListAdapter.addItem(temp);
            }
            mPinnedSectionListAdapter.addSection(new PCObject(OTHERS, 0.0));

            for (PCObject temp : otherObjects) {
                mPinnedSectionListAdapter.addItem(temp);
            }

        } else {
            mPinnedSectionListAdapter.clear();

            for (PCObject temp : dataObjects) {
                mPinnedSectionListAdapter.addItem(temp);
            }
        }

        edtSearch = (EditText) findViewById(R.id.statisticsDetailListSearchBox);
        edtSearch.setTypeface(mTypeface);
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Query and names are both lowercased with the default locale, so matching is a
                // case-insensitive substring test, e.g. "ken" matches "Kenya".
                String text = edtSearch.getText().toString()
                        .toLowerCase(Locale.getDefault());
                // The adapter is rebuilt from the static lists on every edit rather than narrowed
                // from its current rows, so deleting characters brings entries back.
                mPinnedSectionListAdapter.clear();

                if (isCountyList) {
                    if (text.length() == 0) {
                        mPinnedSectionListAdapter.addSection(new PCObject(
                                TOP_20, 0.0));
                        for (int i = 0; i < dataObjects.size() - 1; i++) {
                            PCObject temp = dataObjects.get(i);
                            mPinnedSectionListAdapter.addItem(temp);
                        }
                        mPinnedSectionListAdapter.addSection(new PCObject(
                                OTHERS, 0.0));

                        for (PCObject temp : otherObjects) {
                            mPinnedSectionListAdapter.addItem(temp);
                        }

                        btnClearList.setVisibility(View.GONE);
                    } else {
                        // Both section headers are added even when no entry under them matches, so
                        // the headers stay in place during a search.
                        mPinnedSectionListAdapter.addSection(new PCObject(
                                TOP_20, 0.0));

                        for (int i = 0; i < dataObjects.size() - 1; i++) {
                            PCObject temp = dataObjects.get(i);
                            if (temp.getName()
                                    .toLowerCase(Locale.getDefault())
                                    .contains(text))
                                mPinnedSectionListAdapter.addItem(temp);
                        }
                        mPinnedSectionListAdapter.addSection(new PCObject(
                                OTHERS, 0.0));

                        for (PCObject temp : otherObjects) {
                            if (temp.getName()
                                    .toLowerCase(Locale.getDefault())
                                    .contains(text))
                                mPinnedSectionListAdapter.addItem(temp);
                        }

                        // The clear button is shown only while the box holds text, and its click
                        // empties the box, which runs this watcher again with an empty query.
                        btnClearList.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (text.length() == 0) {
                        for (PCObject temp : dataObjects) {
                            mPinnedSectionListAdapter.addItem(temp);
                        }

                        btnClearList.setVisibility(View.GONE);
                    } else {
                        for (PCObject temp : dataObjects) {
                            if (temp.getName()
                                    .toLowerCase(Locale.getDefault())
                                    .contains(text))
                                mPinnedSectionListAdapter.addItem(temp);

                        }
                        btnClearList.setVisibility(View.VISIBLE);
                    }
                }

                mPinnedSectionListAdapter.notifyDataSetChanged();

            }
        });

        mListView = (PinnedSectionListView) findViewById(R.id.statistics_detail_listview);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setAdapter(mPinnedSectionListAdapter);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos,
                    long arg3) {
                // The tapped row is identified by its displayed title text, not by its position,
                // because filtering changes positions.
                TextView tvx = (TextView) v
                        .findViewById(R.id.txtStatisticsListTitle);
                // The highlight is applied before the header check, so tapping a header also
                // colours it.
                v.setBackgroundColor(Constants.COLOR_PALE_BLUE);

                if (isCountyList) {

                    if (tvx.getText().toString().equals(TOP_20)
                            || tvx.getText().toString().equals(OTHERS)) {

                        return;
                    }


                    // The whole list is searched, including the last (Others) entry, and the first
                    // exact name match wins when names repeat.
                    for (int i = 0; i < dataObjects.size(); i++) {

                        if (dataObjects.get(i).getName()
                                .equals(tvx.getText().toString())) {

                            CountryDetailsActivity.currentSelection = i;

                            goBack = false;
                            StatisticsDetailList.this.onBackPressed();

                            return;

                        }
                    }
                    // A name missing from dataObjects must come from otherObjects, so the
                    // selection is the last slice, Others.
                    CountryDetailsActivity.currentSelection = dataObjects.size() - 1;

                    goBack = false;
                    StatisticsDetailList.this.onBackPressed();

                } else {
                    // For commodities, a title not found in dataObjects leaves the selection
                    // unchanged and the screen stays open.
                    for (int i = 0; i < dataObjects.size(); i++) {

                        if (dataObjects.get(i).getName()
                                .equals(tvx.getText().toString())) {
                            CommodityDetailsActivity.currentSelection = i;
                            goBack = false;
                            StatisticsDetailList.this.onBackPressed();

                            return;

                        }
                    }
                }
            }
        });

        if (moveToOthers && isCountyList) {
            // Position dataObjects.size() is the Others header: with 21 entries the Top 20 header
            // sits at 0, the 20 listed entries at 1 to 20 and Others at 21.
            mListView.setSelection(dataObjects.size());
            moveToOthers = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alpha animations replace the default transition on each resume.
        overridePendingTransition(R.anim.stats2_alpha_enter,
                R.anim.stats2_alpha_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened by the search box so it does not stay up over the next screen.
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
    }

    /**
     * Call before starting this activity: it replaces both lists and the screen to close on back;
     * null for others leaves Others empty, but data must not be null.
     */
    public static void setDataObjects(ArrayList<PCObject> data,
            ArrayList<PCObject> others, Activity chartActivity) {
        // Both lists are cleared first so data from an earlier chart never mixes in; addAll copies
        // the elements, so later changes to the caller's lists do not reach this screen.
        dataObjects.clear();
        otherObjects.clear();
        mActivity = chartActivity;
        dataObjects.addAll(data);
        if (others != null) {
            otherObjects.addAll(others);
        }
    }

    @Override
    public void onBackPressed() {
        // The super call handles the normal back step first, and the goBack branch adds closing
        // the chart activity.
        super.onBackPressed();

        if (goBack) {
            CountryDetailsActivity.currentSelection = -1;
            CommodityDetailsActivity.currentSelection = -1;
            try {
                mActivity.finish();
                StatisticsDetailList.this.finish();
            } catch (Exception e) {
                Log.e("UNPD Logs", "StatisticsDetailList: Exception "
                        + e.getMessage() + " isCountyList " + isCountyList);
            }
        }

        // Restored after every call so that a later system back press again closes both screens.
        goBack = true;
    }

    /**
     * Overrides the SidebarActivity hook with no action.
     */
    @Override
    public void emptyOnClick(View v) {

    }
}
