/*
 * Tests that drive the Statistics screens from Home's tile through AppDriver, checking texts, pie
 * slices and pager cards against the server's records. Years are derived from the current year Y:
 * the year lists show Y-3 to Y-1, and the trend bars span Y-8 to Y-1. The Records rule supplies
 * the records at records.path, and edit() rewrites one file there before a refresh so the new
 * figure can be seen to arrive. The chart, card pager and lists must select the same item, which
 * assertInStep checks by comparing the chart's highlighted index with the pager's current item.
 */
package org.UN.PD.MobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.UN.PD.MobileApp.statistics.CommodityYearsActivity;
import org.UN.PD.MobileApp.statistics.CountryYearsActivity;
import org.UN.PD.MobileApp.statistics.TrendsActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Statistics (T1-T7) from Home's Statistics tile, against the stand-in server's records (a copy, so a
 * test can change a record before a refresh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatisticsTest {
    /**
     * Read when the class loads. Every expected year text is derived from it, so the expectations
     * move with the clock.
     */
    private static final int Y = Year.now().getValue();
    @Rule
    public AppDriver.Records records = new AppDriver.Records();

    @Test
    public void t1_menuOpensTrendCommodityAndCountry() {
        AppDriver app = statistics();
        assertEquals(Arrays.asList("Statistics", "Procurement Trend", "Procurement by Commodity",
                "Procurement by Country/Territory"), app.texts());
        Class<?>[] opened = { TrendsActivity.class, CommodityYearsActivity.class, CountryYearsActivity.class };
        // Entries 1 to 3 of texts() are the three menu rows after the title. Each opens its
        // activity, and back plus settle returns to the menu before the next tap.
        for (int i = 0; i < 3; i++) {
            app.tap(app.texts().get(i + 1));
            assertEquals(opened[i], app.top().getClass());
            app.top().onBackPressed();
            app.settle();
        }
    }

    @Test
    public void t2_countryYears() {
        AppDriver app = statistics();
        app.tap("Procurement by Country/Territory");
        assertEquals(Arrays.asList("Procurement By Country/Territory", "" + (Y - 3), "" + (Y - 2), "" + (Y - 1)),
                app.texts());
    }

    @Test
    public void t3_countryChartKeepsSliceAndCardInStepAndRefreshes() throws Exception {
        AppDriver app = statistics();
        app.tap("Procurement by Country/Territory");
        app.tap("" + (Y - 1));
        assertEquals("By Country/Territory - " + (Y - 1), app.texts().get(0));
        List<Entry> slices = chart(app).getData().getDataSet().getYVals();
        // 21 slices: the top 20 countries plus one Others slice.
        assertEquals(21, slices.size());
        assertEquals(541536118.17f, slices.get(0).getVal(), 1f); // United States of America
        assertEquals(92480681.18f, slices.get(2).getVal(), 1f); // Kenya
        // Others: the seven countries after the top 20 (a zero total adds nothing)
        assertEquals(40323891.69f, slices.get(20).getVal(), 10f);
        assertTrue(app.texts().contains("United States of America"));
        // On opening, slice 0 and card 0 are selected together.
        assertInStep(app, 0);

        // A slice tap moves the pager to the same card, and moving the pager to card 5 moves the
        // highlight to match.
        tapSlice(app, 3);
        assertInStep(app, 3);
        pager(app).setCurrentItem(5);
        app.settle();
        assertInStep(app, 5);

        // Raises the first country's total by 100,000,000 in the copy. The refresh must show the
        // new figure, recompute shares and keep card 5 selected.
        edit("country_totals.tsv", "541536118.17", "641536118.17");
        app.tap("imgStaticsPieChartPotraitRefresh");
        assertEquals(641536118.17f, chart(app).getData().getDataSet().getYVals().get(0).getVal(), 1f);
        assertTrue(app.texts().contains("$48,616,439.74  [ 3.49% ]")); // France's card: its share of the new total
        assertInStep(app, 5);
    }

    @Test
    public void t3_countryChartReadsTheServersFiguresUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under a locale with decimal commas, France's card must still show the server's figure as
        // written, so reading it can't depend on the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppDriver app = statistics();
            app.tap("Procurement by Country/Territory");
            app.tap("" + (Y - 1));
            pager(app).setCurrentItem(5);
            app.settle();
            assertTrue(app.texts().toString(), app.texts().toString().contains("$48,616,439.74")); // France's card
        } finally {
            // Restored in finally so later tests keep the default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void t3_t6_landscapeChartsKeepSliceAndListInStep() {
        AppDriver app = statistics();
        app.tap("Procurement by Country/Territory");
        app.tap("" + (Y - 1));
        // In this wide layout a list headed Top 20 sits beside the chart.
        assertEquals("Top 20", app.texts().get(1));
        // A list tap highlights slice 2 (Kenya), and a tap on slice 4 marks United Kingdom's row
        // in the list.
        app.tap("Kenya");
        assertEquals(2, chart(app).getHighlightedIndex());
        tapSlice(app, 4);
        assertEquals(4, chart(app).getHighlightedIndex());
        assertTrue(highlighted(app, "United Kingdom"));

        // Back twice reaches the Statistics menu again for the commodity chart, which has ten
        // slices.
        app.tap("imgStaticsPieChartBack");
        app.tap("imgStaticsBack");
        app.tap("Procurement by Commodity");
        app.tap("" + (Y - 1));
        assertEquals(10, chart(app).getData().getDataSet().getYVals().size());
        app.tap("Vehicles");
        assertEquals(6, chart(app).getHighlightedIndex());
        tapSlice(app, 2);
        assertTrue(highlighted(app, "Construction services"));
    }

    @Test
    public void t4_fullListSearchesAndReturnsTheTappedSlice() {
        AppDriver app = statistics();
        app.tap("Procurement by Country/Territory");
        app.tap("" + (Y - 1));
        // Card 20 is the Others card.
        pager(app).setCurrentItem(20);
        app.settle();
        // a tap on the Others card opens the full list at the Others section
        pager(app).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        pager(app).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 50, 0));
        app.settle();
        assertTrue(app.texts().containsAll(Arrays.asList("Others", "Côte d'Ivoire", "Singapore")));
        ((EditText) app.top().findViewById(R.id.statisticsDetailListSearchBox)).setText("gha");
        app.settle();
        // Searching "gha" keeps the section headers Top 20 and Others and only the one matching
        // name.
        assertEquals(Arrays.asList("Top 20", "Others", "Ghana"), listNames(app));
        app.tap("Ghana");
        assertInStep(app, 20); // Ghana is one of the Others

        // The list icon opens the full list. A Top 20 name then returns to its own slice and card.
        app.tap("imgStaticsPieChartPotraitListViewIcon");
        app.tap("Kenya");
        assertInStep(app, 2);
    }

    @Test
    public void t5_commodityYears() {
        AppDriver app = statistics();
        app.tap("Procurement by Commodity");
        assertEquals(Arrays.asList("Procurement By Commodity", "" + (Y - 3), "" + (Y - 2), "" + (Y - 1)), app.texts());
    }

    @Test
    public void t6_commodityChartFollowsListAndRefreshes() throws Exception {
        AppDriver app = statistics();
        app.tap("Procurement by Commodity");
        app.tap("" + (Y - 1));
        List<Entry> slices = chart(app).getData().getDataSet().getYVals();
        // Ten commodity slices, largest first: Air transportation to Security services.
        assertEquals(10, slices.size());
        assertEquals(638473493.57f, slices.get(0).getVal(), 1f); // Air transportation
        assertEquals(60327488.27f, slices.get(9).getVal(), 1f); // Security services
        tapSlice(app, 2);
        assertInStep(app, 2);

        // From the full list, Vehicles selects slice and card 6.
        app.tap("imgStaticsPieChartPotraitListViewIcon");
        app.tap("Vehicles");
        assertInStep(app, 6);

        // After Air transportation is raised and the data refreshed, the selection resets to slice
        // 0 even though card 6 was selected.
        edit("commodity_totals.tsv", "638473493.57", "738473493.57");
        app.tap("imgStaticsPieChartPotraitRefresh");
        assertEquals(738473493.57f, chart(app).getData().getDataSet().getYVals().get(0).getVal(), 1f);
        assertInStep(app, 0);
    }

    @Test
    public void t7_trendBarsVpoNpoAndReload() throws Exception {
        AppDriver app = statistics();
        app.tap("Procurement Trend");
        Map<String, String> vpo = bars(app);
        // Eight bars, oldest first, since the map keeps screen order.
        assertEquals(8, vpo.size());
        assertEquals("" + (Y - 8), vpo.keySet().iterator().next());
        // Thousands commas are removed before parsing. The 1000 tolerance covers the cents.
        assertEquals(2808064382.68, Double.parseDouble(vpo.get("" + (Y - 1)).replace(",", "")), 1000);

        app.tap("btnStatisTrendNPO");
        Map<String, String> npo = bars(app);
        // NPO shows the same years in the same order.
        assertEquals(new ArrayList<String>(vpo.keySet()), new ArrayList<String>(npo.keySet()));
        assertEquals("2,210", npo.get("" + (Y - 8)));
        assertEquals("2,207", npo.get("" + (Y - 1)));

        // Anchoring on the tab matches only a field that begins with 2207.
        edit("trends.tsv", "\t2207", "\t2999");
        app.tap("imgStaticsTrendsReload");
        assertEquals("2,999", bars(app).get("" + (Y - 1)));
        app.tap("btnStatisTrendVPO");
        // Back on VPO the values equal those read before the reload, as only an NPO figure was
        // edited.
        assertEquals(vpo, bars(app));
    }

    @Test
    public void t7_trendLabelsStandAtTheHeightOfTheirValue() {
        AppDriver app = statistics();
        app.tap("Procurement Trend");
        app.tap("btnStatisTrendNPO");
        ViewGroup labels = (ViewGroup) app.top().findViewById(R.id.barChartYLabels);
        // Child 0 is the top label, the highest value on the scale.
        double top = Double.parseDouble(((TextView) labels.getChildAt(0)).getText().toString());
        int labelsHeight = 0;
        // The label heights add up to the height of the scale.
        for (int i = 0; i < labels.getChildCount(); i++) {
            labelsHeight += labels.getChildAt(i).getLayoutParams().height;
        }
        // The top label stands where a bar of its value would end.
        ViewGroup columns = (ViewGroup) app.top().findViewById(R.id.scrollLayout);
        // The last column is year Y-1. Child 0 is its value text and child 2 its bar.
        ViewGroup column = (ViewGroup) columns.getChildAt(columns.getChildCount() - 1);
        double value = Double.parseDouble(((TextView) column.getChildAt(0)).getText().toString().replace(",", ""));
        // Bars are scaled linearly, so a bar of the top label's value is top/value times this
        // bar's height. For example, top 2500, value 2207 and bar 200 px give about 226.5 px. The
        // tolerance allows one pixel of rounding per label, plus one.
        assertEquals(top / value * column.getChildAt(2).getLayoutParams().height, labelsHeight, labels.getChildCount() + 1);
    }

    private static AppDriver statistics() {
        // "Tap anywhere" passes Home's first screen, then the Statistics tile opens the menu.
        return AppDriver.launchHome().tap("Tap anywhere").tap("linear_statistics");
    }

    private static PieChart chart(AppDriver app) {
        return (PieChart) app.top().findViewById(R.id.statistics_pieChart);
    }

    private static ViewPager pager(AppDriver app) {
        return (ViewPager) app.top().findViewById(R.id.statistics_pager);
    }

    private static void assertInStep(AppDriver app, int index) {
        assertEquals(index, chart(app).getHighlightedIndex());
        assertEquals(index, pager(app).getCurrentItem());
    }

    /** Taps the middle of a slice, halfway out from the centre (the screens start the pie at 3 o'clock). */
    private static void tapSlice(AppDriver app, int index) {
        PieChart chart = chart(app);
        List<Entry> slices = chart.getData().getDataSet().getYVals();
        float before = 0;
        for (int i = 0; i < index; i++) {
            before += slices.get(i).getVal();
        }
        // The angle of the slice's middle is the earlier slices plus half this one, as a fraction
        // of the total, times 360°. With slices 50, 30 and 20, index 1 gives (50+15)/100*360 =
        // 234°.
        double angle = Math.toRadians((before + slices.get(index).getVal() / 2) / chart.getData().getDataSet().getYValueSum() * 360);
        int w = chart.getWidth() - chart.getPaddingLeft() - chart.getPaddingRight();
        int h = chart.getHeight() - chart.getPaddingTop() - chart.getPaddingBottom();
        // A point a quarter of the smaller side out from the centre of the padded area. Because y
        // grows downward, positive angles turn clockwise from 3 o'clock.
        float x = chart.getPaddingLeft() + w / 2f + (float) Math.cos(angle) * Math.min(w, h) / 4f;
        float y = chart.getPaddingTop() + h / 2f + (float) Math.sin(angle) * Math.min(w, h) / 4f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    private static boolean highlighted(AppDriver app, String name) {
        // The row is the parent of the view showing the name, looked up inside the side list.
        View row = (View) AppDriver.find(app.top().findViewById(R.id.statistics_listview), name).getParent();
        return ((ColorDrawable) row.getBackground()).getColor() == Constants.LIGHT_CYAN;
    }

    private static List<String> listNames(AppDriver app) {
        AdapterView<?> list = (AdapterView<?>) app.top().findViewById(R.id.statistics_detail_listview);
        List<String> names = new ArrayList<String>();
        // Only rows currently laid out are children, so names scrolled out of view aren't
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtStatisticsListTitle)).getText().toString());
        }
        return names;
    }

    /** Year under each bar -> the value written over it. */
    private static Map<String, String> bars(AppDriver app) {
        ViewGroup columns = (ViewGroup) app.top().findViewById(R.id.scrollLayout);
        Map<String, String> bars = new LinkedHashMap<String, String>();
        for (int i = 0; i < columns.getChildCount(); i++) {
            ViewGroup column = (ViewGroup) columns.getChildAt(i);
            // Only five-child columns are bars, so other children of scrollLayout are skipped.
            if (column.getChildCount() == 5) { // value, top line, bar, base line, year
                bars.put(((TextView) column.getChildAt(4)).getText().toString(),
                        ((TextView) column.getChildAt(0)).getText().toString());
            }
        }
        return bars;
    }

    /**
     * Replaces every occurrence of from in the copied file. If the text isn't there the file stays
     * as it was, and the later figure check is what fails.
     */
    private void edit(String file, String from, String to) throws Exception {
        Path path = records.path.resolve(file);
        Files.writeString(path, Files.readString(path).replace(from, to));
    }
}
