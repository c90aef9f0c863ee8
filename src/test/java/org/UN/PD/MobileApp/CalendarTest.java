/*
 * Drives the events calendar through the Home screen with AppDriver and turns what it shows into
 * compact strings: grid gives a month as "day=letters", day gives a day page's date and event
 * titles, and legend gives sorted "label #colour" rows. Each test opens the calendar through
 * openCalendar, which leaves the tutorial, taps the Events tile and waits out the year's download
 * dialog. It then moves between months with pick, swipe and the arrow views before asserting.
 * Every lookup goes through shown, the last child of the calendar container, so lookups follow
 * each month change. Two tests append a holiday to a copy of the server's records between steps,
 * to show when a year comes from the cache and when a reload fetches it again.
 */
package org.UN.PD.MobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daldelor.extendedcalendarview.ConstantDate;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.UN.PD.MobileApp.calendar.eventdetail.EventDetailActivity;
import org.UN.PD.MobileApp.parser.DataParser;
import org.UN.PD.MobileApp.sqlite.EventDataSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The events calendar (C1-C6) as Home's Events tile opens it, against the stand-in server, whose records
 * hold tender 4002 (Dec 14-18), seminar 3003 (Dec 15-16) and the year-end closure (Dec 30 - Jan 2) this
 * year, RFI 2003 (Jan 8), EOI 1002 (Jan 15) and tender 4003 (Apr 6-7) next year. A grid reads
 * "day=strips": e expression of interest, r request for information, b seminar, h holiday, t tender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest {
    /**
     * Ids of the strip views a day cell can show. grid looks each one up by name and writes its
     * first letter, so this order fixes the letter order: a day with a seminar and a tender reads
     * "bt", never "tb".
     */
    private static final String[] STRIPS = { "exp_interest", "req_info", "business_seminar", "hq_holiday", "tender" };
    /**
     * Read from the device clock when the test instance is made, so every expected date is
     * relative to the current year, like the server's records.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void freshProcess() {
        // The calendar keeps its state in statics; a new process starts with them cleared.
        ConstantDate.resetCalendar();
        // Robolectric runs the tests in one JVM, so without this reset these statics would carry
        // one test's calendar into the next.
        ConstantDate.yearEventSize.clear();
    }

    @Test
    public void c1_monthGridShowsEachDaysEventStrips() {
        AppDriver app = openCalendar();
        pick(app, year, Calendar.DECEMBER);
        // Tender 4002 covers 14-18 and seminar 3003 covers 15-16, so 15 and 16 carry both strips
        // as "bt". The closure's January days show only in January's grid, as c2 checks.
        assertEquals("December " + year + ": 14=t 15=bt 16=bt 17=t 18=t 30=h 31=h", grid(app));
    }

    @Test
    public void c1_anEntryWithoutATitleLeavesTheYearsOtherEventsStored() {
        // The parser's context is a static field; it is set here because this test launches no
        // activity.
        DataParser.context = RuntimeEnvironment.getApplication();
        DataParser.parseEvent("[{\"nid\":\"4101\",\"title\":\"Fuel Supply\",\"event_type\":\"tender\",\"color\":\"#8E44AD\","
                + "\"start_date\":\"2031-03-02T00:00:00\",\"end_date\":\"2031-03-03T00:00:00\"},{\"nid\":\"4102\",\"event_type\":\"tender\","
                + "\"color\":\"#8E44AD\",\"start_date\":\"2031-03-04T00:00:00\",\"end_date\":\"2031-03-05T00:00:00\"}]", 2031);
        // Of the two 2031 tenders only 4101 has a title. The year's lookup must still give 1, so
        // the untitled 4102 is skipped without discarding 4101.
        assertEquals(1, new EventDataSource(RuntimeEnvironment.getApplication()).getEventReadByYearOperation(2031));
    }

    @Test
    public void c2_monthChangesByArrowSwipeAndPicker() {
        AppDriver app = openCalendar();
        pick(app, year, Calendar.DECEMBER);
        // Each arrow click is followed by settle so the pager's page change and the new title are
        // laid out before they are read.
        shown(app).findViewById(3).performClick(); // next arrow
        app.settle();
        assertEquals("January " + (year + 1), title(app));
        assertEquals("January " + (year + 1) + ": 1=h 2=h 8=r 15=e", grid(app));
        // A positive page count drags towards the previous page, which undoes the arrow's step
        // into January.
        swipe(app, pager(app), 1); // back to December
        assertEquals("December " + year, title(app));
        shown(app).findViewById(1).performClick(); // previous arrow
        app.settle();
        assertEquals("November " + year + ": 26=h 27=h", grid(app));
        pick(app, year + 1, Calendar.APRIL);
        assertEquals("April " + (year + 1) + ": 6=t 7=t", grid(app));
        // Each picked month replaces the calendar shown before.
        assertEquals(1, ((ViewGroup) app.top().findViewById(R.id.calendar)).getChildCount());
    }

    @Test
    public void c3_reloadTakesTheYearFromTheServerAndKeepsTheNextYear() throws Exception {
        Path data = AppDriver.copyRecords();
        try {
            AppDriver app = openCalendar();
            pick(app, year, Calendar.DECEMBER);
            // Adds a one-day holiday on December 21 of this year to the copied records after
            // December has already loaded, so it can only appear if the reload asks the server
            // again.
            Files.writeString(data.resolve("holidays.tsv"), "5006\tDay of Reflection\tY+0-12-21T00:00:00\tY+0-12-21T23:59:00\n",
                    StandardCharsets.UTF_8, StandardOpenOption.APPEND);
            app.tap("image_reload");
            await(app);
            // After the reload, 21=h sits between the tender days and the closure.
            assertEquals("December " + year + ": 14=t 15=bt 16=bt 17=t 18=t 21=h 30=h 31=h", grid(app));
            // December's reload once stored this year's answer as next year's, deleting next year's events.
            pick(app, year + 1, Calendar.APRIL);
            // Next year's tender 4003 must still be listed after this year's reload.
            assertEquals("April " + (year + 1) + ": 6=t 7=t", grid(app));
        } finally {
            // Cleared in finally so the edited copy of the records does not carry into later
            // tests.
            System.clearProperty("unpd.server.data");
        }
    }

    @Test
    public void c3_monthsOfAYearWithoutEventsTakeItsCachedAnswerUntilTheReload() throws Exception {
        Path data = AppDriver.copyRecords();
        try {
            AppDriver app = openCalendar();
            // January two years ahead has no events; opening it downloads that year's empty answer
            // and caches it before the holiday is added.
            pick(app, year + 2, Calendar.JANUARY);
            Files.writeString(data.resolve("holidays.tsv"), "5007\tDay of Reflection\tY+2-03-10T00:00:00\tY+2-03-10T23:59:00\n",
                    StandardCharsets.UTF_8, StandardOpenOption.APPEND);
            pick(app, year + 2, Calendar.MARCH);
            // March of the same year is served from that cached answer, so the new holiday on the
            // 10th is not shown yet.
            assertEquals("March " + (year + 2) + ":", grid(app));
            app.tap("image_reload");
            await(app);
            // Only the reload asks the server again and brings in 10=h.
            assertEquals("March " + (year + 2) + ": 10=h", grid(app));
        } finally {
            System.clearProperty("unpd.server.data");
        }
    }

    @Test
    public void c4_dayPagerListsTheDaysEventsAndStepsByArrowAndSwipe() {
        AppDriver app = openCalendar();
        pick(app, year, Calendar.DECEMBER);
        tapDay(app, 15);
        // The 15th falls inside both the tender (14-18) and the seminar (15-16), so both titles
        // are listed, tender first.
        assertEquals("15th of December " + year + ": Long-term Air Charter Services, Business Seminar in Brasilia, Brazil", day(app));
        app.tap("slide_right");
        app.settle();
        assertEquals("16th of December " + year + ": Long-term Air Charter Services, Business Seminar in Brasilia, Brazil", day(app));
        // A page count of -1 drags forward one day, from the 16th to the 17th, where only the
        // tender remains.
        swipe(app, (ViewPager) app.top().findViewById(R.id.pager_new), -1);
        assertEquals("17th of December " + year + ": Long-term Air Charter Services", day(app));
        // Three steps back go 17, 16, 15, 14. The 14th lists only the tender because the seminar
        // starts on the 15th.
        for (int i = 0; i < 3; i++) {
            app.tap("slide_left");
            app.settle();
        }
        assertEquals("14th of December " + year + ": Long-term Air Charter Services", day(app));
    }

    @Test
    public void c4_dayPagerOfAYearWithoutEventsDownloadsItOnce() {
        AppDriver app = openCalendar();
        pick(app, year + 2, Calendar.JANUARY);
        tapDay(app, 5);
        app.tap("slide_right");
        // Stepping from the 5th to the 6th of an empty year's January gives a page with a date and
        // no titles.
        assertEquals("6th of January " + (year + 2) + ":", day(app));
        // The step must not leave a progress dialog open, as it would if the year were downloaded
        // again for each day.
        assertFalse("still loading", ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void c4_tabletInLandscapeListsTheDayBesideTheMonth() {
        // A 1280dp-wide landscape mdpi screen. It is set before openCalendar so the activities are
        // created with this configuration.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        AppDriver app = openCalendar();
        pick(app, year, Calendar.DECEMBER);
        tapDay(app, 16);
        // On this screen, tapping a day keeps the calendar on top instead of opening
        // EventDetailActivity.
        assertFalse(app.top() instanceof EventDetailActivity);
        assertEquals("16th of December " + year, ((TextView) shown(app).findViewById(R.id.month_date)).getText().toString());
        ViewGroup list = (ViewGroup) shown(app).findViewById(R.id.listView_event);
        // The 16th holds the tender and the seminar, listed in that order beside the month.
        assertEquals(2, list.getChildCount());
        assertEquals("Long-term Air Charter Services", ((TextView) list.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
        assertEquals("Business Seminar in Brasilia, Brazil", ((TextView) list.getChildAt(1).findViewById(R.id.event_title)).getText().toString());
    }

    @Test
    public void c5_eventsOpenTheirDetailScreens() {
        AppDriver app = openCalendar();
        pick(app, year, Calendar.DECEMBER);
        tapDay(app, 15);
        // open checks the record's detail text and returns the detail activity's simple class
        // name, so each event type is shown to reach its own screen.
        assertEquals("TenderEventDetailMainActivity", open(app, "Long-term Air Charter Services", "RFP/UNPD/4002"));
        assertEquals("BusinessSeminarEventDetailMainActivity", open(app, "Business Seminar in Brasilia, Brazil", "Registration open"));
        // Leaves the day pager for the calendar, so pick can tap the month title again.
        app.top().onBackPressed();
        app.settle();
        pick(app, year + 1, Calendar.JANUARY);
        tapDay(app, 8);
        assertEquals("RequestOfInformationDetailMainActivity", open(app, "Cyber Security Software", "43233200"));
        app.top().onBackPressed();
        app.settle();
        tapDay(app, 15);
        assertEquals("CommodityDetailMainActivity", open(app, "Cloud Hosting Services for Field Missions", "81112000"));
    }

    @Test
    public void c6_colourLegendInTheFooter() {
        AppDriver app = openCalendar();
        // On the default 360x640 screen the legend sits in the footer, so view 5, which would open
        // it as a dialog, is gone.
        assertEquals(View.GONE, shown(app).findViewById(5).getVisibility()); // no legend button
        // Rows are collected from the whole window and sorted; the footer labels are display
        // names.
        assertEquals("[Business Seminar #F0B51B, Expression of Interest #2B6CEC, HQ Holiday #DA041C, Request for Information #009D27, "
                + "Tender #8E44AD]", legend(app.top().getWindow().getDecorView()));
    }

    @Test
    public void c6_colourLegendInADialogOnSmallScreens() {
        // A 320x470dp screen, small enough that the legend moves into a dialog opened by view 5.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
        AppDriver app = openCalendar();
        shown(app).findViewById(5).performClick();
        app.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog labels are the underscored keys rather than the footer's display names, while
        // the colours match.
        assertEquals("[business_seminar #F0B51B, expression_of_interest #2B6CEC, hq_holiday #DA041C, request_for_information #009D27, "
                + "tender #8E44AD]", legend(dialog.getWindow().getDecorView()));
    }

    /**
     * The first tap leaves the quick tutorial the launch shows. The second opens the calendar, and
     * await lets the current year's download finish before any test reads the grid.
     */
    private AppDriver openCalendar() {
        AppDriver app = AppDriver.launchHome();
        app.tap("Tap anywhere");
        app.tap("linear_event");
        await(app);
        return app;
    }

    /** Waits while the year's download shows its progress dialog. */
    private static void await(AppDriver app) {
        // At most 20 settles while a progress dialog is showing, so a download that never ends
        // cannot hang the test; the test then fails on its own assertion.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            app.settle();
        }
        // One more settle runs what the dismissed dialog left posted, and also runs when no dialog
        // was showing at all.
        app.settle();
    }

    /** Taps the month title and sets the picker to the first of the month. */
    private static void pick(AppDriver app, int year, int month) {
        // The title's current text is the tap target, so the tap finds the title whatever month it
        // shows.
        app.tap(title(app));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day 1 is used because every month has it. The month is zero-based as in Calendar, so
        // Calendar.DECEMBER is 11.
        picker.getDatePicker().updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(app);
    }

    private static String title(AppDriver app) {
        // View id 2 on the shown layout holds the month title.
        return ((TextView) shown(app).findViewById(2)).getText().toString();
    }

    /** Drags the pager by pages (negative: forward) as a finger does. */
    private static void swipe(AppDriver app, ViewPager pager, int pages) {
        pager.beginFakeDrag();
        // The drag is 70% of the pager's width, for example 504px on a 720px-wide pager. That is
        // past halfway, so the pager settles on the next page over. A positive page count moves
        // the content right.
        pager.fakeDragBy(pages * pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        app.settle();
    }

    /**
     * Adds view and then all its descendants depth-first, parents before children, to out, and
     * returns that same list.
     */
    private static List<View> views(View view, List<View> out) {
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The calendar layout shown (a picked month inflates a new one in place of the old). */
    private static View shown(AppDriver app) {
        ViewGroup calendar = (ViewGroup) app.top().findViewById(R.id.calendar);
        // The last child is the newest layout; c2 checks that only one remains after a pick.
        return calendar.getChildAt(calendar.getChildCount() - 1);
    }

    private static ViewPager pager(AppDriver app) {
        return (ViewPager) shown(app).findViewById(R.id.viewPager_calendar);
    }

    private static GridView monthGrid(AppDriver app) {
        ViewPager pager = pager(app);
        // Pages are tagged with their position, so the current item's tag finds the visible month
        // rather than a neighbouring page the pager keeps built.
        return (GridView) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.gridView_calendar);
    }

    private static String grid(AppDriver app) {
        ViewPager pager = pager(app);
        GridView grid = monthGrid(app);
        // Starts with the page's own month text and a colon; a month with no strips stays just
        // that, as c3 expects for March.
        StringBuilder out = new StringBuilder(((TextView) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.textView_month)).getText() + ":");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            String strips = "";
            for (String strip : STRIPS) {
                // Ids are resolved by name at run time. A strip counts only when VISIBLE, so
                // INVISIBLE and GONE both read as absent.
                if (cell.findViewById(app.top().getResources().getIdentifier(strip, "id", app.top().getPackageName())).getVisibility() == View.VISIBLE) {
                    strips += strip.charAt(0);
                }
            }
            // Cells without strips are left out, so only event days appear, such as " 15=bt".
            if (!strips.isEmpty()) {
                out.append(" ").append(((TextView) cell.findViewById(R.id.month)).getText()).append("=").append(strips);
            }
        }
        return out.toString();
    }

    private static void tapDay(AppDriver app, int day) {
        GridView grid = monthGrid(app);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Matches on the day text alone, so the first cell showing that number is the one
            // tapped.
            if (((TextView) cell.findViewById(R.id.month)).getText().toString().equals("" + day)) {
                // The adapter position is the first visible position plus the child index, because
                // child indexes count only the cells laid out.
                grid.performItemClick(cell, grid.getFirstVisiblePosition() + i, 0);
                app.settle();
                return;
            }
        }
        // The failure message includes the grid's summary, showing which event days were there.
        throw new AssertionError("no day " + day + " in " + grid(app));
    }

    /** The date and the event titles of the day pager's current page. */
    private static String day(AppDriver app) {
        ViewPager pager = (ViewPager) app.top().findViewById(R.id.pager_new);
        View page = pager.findViewWithTag(pager.getCurrentItem());
        StringBuilder out = new StringBuilder(((TextView) page.findViewById(R.id.txtTemp)).getText() + ":");
        ViewGroup list = (ViewGroup) page.findViewById(R.id.listView_event);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Titles follow the colon, joined by ", ". A day with no events leaves just the date
            // and colon.
            out.append(i == 0 ? " " : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.event_title)).getText());
        }
        return out.toString();
    }

    /** The legend's rows under root, "label #colour", sorted. */
    private static String legend(View root) {
        List<String> rows = new ArrayList<String>();
        for (View swatch : views(root, new ArrayList<View>())) {
            // Only event_color swatches make rows; every other view in the tree is skipped.
            if (swatch.getId() != R.id.event_color) {
                continue;
            }
            // The label is the event_title under the same parent as the swatch.
            TextView label = (TextView) ((View) swatch.getParent()).findViewById(R.id.event_title);
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFF8E44AD prints as "#8E44AD".
            rows.add(label.getText() + String.format(" #%06X", ((ColorDrawable) swatch.getBackground()).getColor() & 0xFFFFFF));
        }
        // Sorted so the result does not depend on the order of the footer or dialog layout.
        Collections.sort(rows);
        return rows.toString();
    }

    /** Taps an event row, checks the detail screen shows the record, and goes back; gives the screen's name. */
    private static String open(AppDriver app, String title, String detail) {
        app.tap(title);
        // The class name is read before going back, while the detail screen is still on top.
        String screen = app.top().getClass().getSimpleName();
        // On failure the message lists every visible text.
        assertTrue(app.texts().toString(), app.texts().contains(detail));
        app.top().onBackPressed();
        app.settle();
        return screen;
    }
}
