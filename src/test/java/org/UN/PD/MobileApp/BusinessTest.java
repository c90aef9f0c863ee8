/*
 * Drives the Business Opportunities sections (seminars, expressions of interest and requests for
 * information) under Robolectric. The tests check list rows, search filtering, detail texts,
 * e-mail and PDF intents, and calendar entries. Before each test, openSection grants the calendar
 * permissions, registers the in-memory Calendars provider under CalendarContract.AUTHORITY and
 * opens the section menu. Calendar writes reach Calendars, whose events() the tests read back;
 * e-mails and PDF views are checked from the intents AppDriver recorded as sent. The helpers find
 * rows under the staticsList adapter view and drive the search box and the swipe refresh.
 */
package org.UN.PD.MobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.UN.PD.MobileApp.business_opportunites.CommodityGroupMainActivity;
import org.UN.PD.MobileApp.datamanager.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Business opportunities (B1-B10) from Home's tile, against the stand-in server's records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BusinessTest {
    /**
     * Held as an int so expected dates can use YEAR + 1 for entries that fall in the next year.
     */
    private static final int YEAR = LocalDate.now().getYear();
    /**
     * Set fresh by openSection before each test.
     */
    private AppDriver app;

    @Before
    public void openSection() {
        // Both calendar permissions start granted; the permission test denies WRITE_CALENDAR
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registering the provider runs its onCreate, which builds a new empty database, so each
        // test's events start empty.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        app = AppDriver.launchHome().tap("Tap anywhere").tap("linear_business");
    }

    @Test
    public void b1_menuOpensTheThreeSections() {
        // texts() gives the menu heading followed by its three entries.
        assertEquals(Arrays.asList("Business Opportunities", "Expression of Interest", "Request for Information", "Business Seminars"), app.texts());
        // Each pair is a menu entry and the simple class name of the activity it must open.
        String[][] sections = { { "Expression of Interest", "ExpressionOfInterestMainActivity" },
                { "Request for Information", "RequestOfInformationMainActivity" }, { "Business Seminars", "BusinessSeminarMainActivity" } };
        for (String[] section : sections) {
            app.tap(section[0]);
            assertEquals(section[1], app.top().getClass().getSimpleName());
            app.top().onBackPressed();
            app.settle();
        }
    }

    @Test
    public void b2_seminarsListSearchAndRefresh() throws Exception {
        app.tap("Business Seminars");
        assertEquals(Arrays.asList("Kenya", "Switzerland", "Brazil", "India", "Ghana"), rowTitles());
        search("an");
        assertEquals(Arrays.asList("Switzerland", "Ghana"), rowTitles());
        search("Peru");
        assertEquals(Arrays.asList(), rowTitles());
        search("");
        // A seminar added on the server shows after a swipe refresh, which skips the day's cache.
        Path data = AppDriver.copyRecords();
        // The appended seminar changes only the records copy; the list already on screen still
        // shows the old data until the refresh.
        Files.writeString(data.resolve("seminars.tsv"), Files.readString(data.resolve("seminars.tsv"))
                + "3006\tPeru\tLima\tY+1-09-01T09:00:00\tY+1-09-02T17:00:00\tPlanned\n");
        try {
            refresh(R.id.commonlistBusinessSeminarSwipeRefreshLayout);
        } finally {
            // Clearing unpd.server.data in finally, even when the refresh fails, keeps the copy's
            // data from reaching later screens.
            System.clearProperty("unpd.server.data");
        }
        search("Peru");
        assertEquals(Arrays.asList("Peru"), rowTitles());
        // The cached list goes back to the records for the screens opened after this test.
        refresh(R.id.commonlistBusinessSeminarSwipeRefreshLayout);
    }

    /** Back on the loading dialog cancels the first load: the search box still takes text, and a refresh brings the list. */
    @Test
    public void seminarsSearchAfterTheFirstLoadIsCancelled() throws Exception {
        // The four workers of the queue are held, so the list waits for its answer while back cancels it.
        CountDownLatch gate = AppDriver.holdQueue();
        // countDown in finally frees the held workers even when a step fails, so the queue is
        // never left blocked.
        try {
            app.tap("Business Seminars");
            // Cancels the loading dialog the way back would, before any answer has arrived.
            ShadowDialog.getLatestDialog().cancel();
            app.settle();
            // Typing into a list that never loaded must still work.
            search("an");
        } finally {
            gate.countDown();
        }
        // After the gate opens, the refresh is what fills the list.
        refresh(R.id.commonlistBusinessSeminarSwipeRefreshLayout);
        search("");
        // Clearing and retyping applies the filter again to the newly loaded rows.
        search("an");
        assertEquals(Arrays.asList("Switzerland", "Ghana"), rowTitles());
    }

    @Test
    public void b3_seminarDetail() {
        app.tap("Business Seminars");
        app.tap("Switzerland");
        // Detail dates show as "yyyy-MM-dd HH:mm" between their labels.
        assertEquals(Arrays.asList("Business Seminars", "Organised by", "Switzerland", "Held in", "Geneva", "Start Date", YEAR + "-06-16 09:00",
                "End Date", YEAR + "-06-17 13:00", "Remarks", "Completed"), app.texts());
    }

    @Test
    public void b4_emailASeminar() {
        app.tap("Business Seminars");
        // rowOf climbs to the Brazil row, so the e-mail icon clicked belongs to that row and not
        // to another one.
        Intent email = sentEmail(rowOf("Brazil").findViewById(R.id.image_email));
        assertEquals("UNPD Business Seminar held in Brasilia", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String html = email.getStringExtra(Intent.EXTRA_HTML_TEXT);
        // The HTML is the failure message, so a miss shows the whole mail body.
        assertTrue(html, html.contains("<b>Held in:</b> Brasilia") && html.contains("<b>Start:</b> " + YEAR + "-12-15 09:00")
                && html.contains("<b>Current Status:</b> Registration open"));
    }

    /** A seminar whose end date can't be read: its detail's e-mail has no End line. */
    @Test
    public void seminarWithAnUnreadableEndDateIsMailedWithoutEnd() throws Exception {
        Path data = AppDriver.copyRecords();
        Files.writeString(data.resolve("seminars.tsv"), Files.readString(data.resolve("seminars.tsv"))
                + "3006\tPeru\tLima\tY+1-09-01T09:00:00\tTBC\tPlanned\n");
        try {
            app.tap("Business Seminars");
            app.tap("Peru");
        } finally {
            System.clearProperty("unpd.server.data");
        }
        String html = sentEmail(app.top().findViewById(R.id.button_email)).getStringExtra(Intent.EXTRA_HTML_TEXT);
        // The detail's mail puts <br> after the Start label, while the list row's mail in b4 has a
        // space there.
        assertTrue(html, html.contains("<b>Start:</b><br>" + (YEAR + 1) + "-09-01 09:00") && !html.contains("End:"));
    }

    @Test
    public void b5_seminarToCalendarAfterConfirming() throws Exception {
        app.tap("Business Seminars");
        // The calendar icon only asks for confirmation; nothing is written until Yes.
        click(rowOf("India").findViewById(R.id.image_addcalendar));
        assertTrue(app.texts().contains("Do you want to add this event to your calendar?"));
        app.tap("Yes");
        // The row's parts are the title, start and end in millis, nid 3004 (stored as uid2445),
        // and a 1440-minute reminder.
        assertEquals(Arrays.asList("UNPD Business Seminar held in New Delhi - Status: Planned|" + time((YEAR + 1) + "-03-09T09:00:00") + "|"
                + time((YEAR + 1) + "-03-11T17:00:00") + "|3004|1440"), Calendars.events());
    }

    @Test
    public void b6_commodityGroupsSortedAndSearched() {
        app.tap("Expression of Interest");
        List<String> groups = Arrays.asList("Food and Rations", "Information Technology and Telecommunications", "Medical Supplies and Equipment", "Vehicles and Transportation");
        assertEquals(groups, rowTitles());
        // Substring match: "and T" is found only in the IT group and in Vehicles and
        // Transportation.
        search("and T");
        assertEquals(Arrays.asList(groups.get(1), groups.get(3)), rowTitles());
        search("Fuel");
        assertEquals(Arrays.asList(), rowTitles());
    }

    @Test
    public void b7_eoisOfAGroupAndItsNeighbours() {
        app.tap("Expression of Interest");
        app.tap("Information Technology and Telecommunications");
        assertEquals(Arrays.asList("Information Technology and Telecommunications", "EOIUNPD1001 expires on " + YEAR + "-03-06 17:00",
                "Provision of Laptop and Desktop Computers", "EOIUNPD1002 expires on " + (YEAR + 1) + "-01-15 17:00",
                "Cloud Hosting Services for Field Missions"), app.texts());
        // Next moves to the following group in the list order; two prevs from Medical go back to
        // Food and Rations, the first group.
        app.tap("button_next");
        assertEquals("Medical Supplies and Equipment", app.texts().get(0));
        assertEquals(Arrays.asList("EOIUNPD1005 expires on " + YEAR + "-07-03 17:00", "EOIUNPD1006 expires on " + (YEAR + 1) + "-02-26 17:00"), rowTitles());
        app.tap("button_prev").tap("button_prev");
        assertEquals("Food and Rations", app.texts().get(0));
        assertEquals(Arrays.asList("EOIUNPD1007 expires on " + YEAR + "-10-09 17:00"), rowTitles());
    }

    /** A group's screen opened with no groups saved (a new process) lists the group its intent names. */
    @Test
    public void eoiGroupOpenedWithNoGroupsSaved() {
        // Emptying the shared lists makes the screen act as if opened in a new process, so it has
        // to rely on the intent's eoi_id and position.
        DataManager.expressionInterest = new ArrayList<String>();
        DataManager.mMap = new HashMap<String, String>();
        app.open(new Intent(app.top(), CommodityGroupMainActivity.class).putExtra("eoi_id", "11").putExtra("position", 0));
        app.settle();
        assertEquals(Arrays.asList("EOIUNPD1001 expires on " + YEAR + "-03-06 17:00", "EOIUNPD1002 expires on " + (YEAR + 1) + "-01-15 17:00"), rowTitles());
    }

    @Test
    public void b8_eoiDetailPdfEmailAndDeadline() throws Exception {
        app.tap("Expression of Interest");
        app.tap("Vehicles and Transportation");
        app.tap("EOIUNPD1004");
        List<String> shown = app.texts();
        assertEquals(Arrays.asList("EOIUNPD1004", "Title", "Freight Forwarding Services", "Start Date", YEAR + "-11-16 09:00", "End Date",
                (YEAR + 1) + "-02-12 17:00", "Commodity Code", "78101800", "Commodity Group", "Vehicles and Transportation", "Url"), shown.subList(0, 12));
        // Only the end of the URL is checked, since the part before the path depends on the server
        // address.
        assertTrue(shown.get(12).endsWith("/files/documents/solicitation_notice.pdf"));
        // The record allows expressing interest, but the switch keeps it off.
        assertEquals(View.GONE, app.top().findViewById(R.id.layout_setting).getVisibility());

        assertPdfOpened("solicitation_notice.pdf");

        Intent email = sentEmail(app.top().findViewById(R.id.button_email));
        assertEquals("UNPD Expression of Interest - EOIUNPD1004", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<b>Submission Deadline:</b><br>" + (YEAR + 1) + "-02-12 17:00"));

        // An EOI's calendar entry starts and ends at the same moment, its submission deadline.
        app.tap("button_addcalendar").tap("Yes");
        long deadline = time((YEAR + 1) + "-02-12T17:00:00");
        assertEquals(Arrays.asList("UNPD Submission Deadline for EOI No. EOIUNPD1004|" + deadline + "|" + deadline + "|1004|1440"), Calendars.events());
    }

    @Test
    public void b9_rfiList() {
        app.tap("Request for Information");
        assertEquals(Arrays.asList("RFIUNPD2001 expires on " + YEAR + "-03-27 17:00", "RFIUNPD2002 expires on " + YEAR + "-08-28 17:00",
                "RFIUNPD2003 expires on " + (YEAR + 1) + "-01-08 17:00", "RFIUNPD2004 expires on " + (YEAR + 1) + "-03-05 17:00"), rowTitles());
        search("security");
        assertEquals(Arrays.asList("RFIUNPD2003 expires on " + (YEAR + 1) + "-01-08 17:00"), rowTitles());
        search("vehicles");
        assertEquals(Arrays.asList(), rowTitles());
    }

    @Test
    public void b10_rfiDetailPdfEmailAndCalendar() throws Exception {
        app.tap("Request for Information");
        app.tap("RFIUNPD2003");
        assertEquals(Arrays.asList("RFIUNPD2003", "Title", "Cyber Security Software", "Start Date", YEAR + "-12-01 09:00", "End Date",
                (YEAR + 1) + "-01-08 17:00", "Commodity Code", "43233200", "Commodity Description", "Security and protection software",
                "Commodity Group", "Information Technology and Telecommunications", "Url"), app.texts().subList(0, 14));

        assertPdfOpened("vendor_registration.pdf");

        Intent email = sentEmail(app.top().findViewById(R.id.button_email));
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Request for Information - RFIUNPD2003"));
        // The Date line joins start and end with " to ".
        assertTrue(email.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<b>Date:</b><br>" + YEAR + "-12-01 09:00 to " + (YEAR + 1) + "-01-08 17:00"));

        app.tap("button_addcalendar").tap("Yes");
        long deadline = time((YEAR + 1) + "-01-08T17:00:00");
        assertEquals(1, Calendars.events().size());
        assertTrue(Calendars.events().get(0).endsWith("Submission Deadline for RFI No. RFIUNPD2003|" + deadline + "|" + deadline + "|2003|1440"));
    }

    @Test
    public void calendarAsksForPermissionAndAddsARecordOnce() {
        app.tap("Business Seminars");
        app.tap("Kenya");
        // With WRITE_CALENDAR denied, the add writes nothing and asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        app.tap("button_addcalendar").tap("Yes");
        assertEquals(Arrays.asList(), Calendars.events());
        assertTrue(Arrays.asList(shadowOf(app.top()).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_CALENDAR));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // The first add after granting writes one event; the second is refused with a toast, so
        // the count stays 1.
        app.tap("button_addcalendar").tap("Yes").tap("button_addcalendar").tap("Yes");
        assertEquals(1, Calendars.events().size());
        assertEquals("This event is already in your calendar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfWithoutAViewerOffersOne() {
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // so no PDF viewer is found and the app offers to install one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.tap("Request for Information");
        app.tap("RFIUNPD2001");
        app.tap("button_download");
        assertTrue(app.texts().contains("A PDF reader is needed to open this document. Do you want to install one?"));
    }

    // ---------------------------------------------------------------- helpers

    /** The list row showing this text. */
    private View rowOf(String text) {
        // Searches the whole window for a view showing the text; a miss fails with the texts that
        // are shown.
        View view = AppDriver.find(app.top().getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("No row " + text + " in " + app.texts());
        // Climbs the parents until the next one is the AdapterView; the view reached is the whole
        // row.
        while (!(view.getParent() instanceof AdapterView))
            view = (View) view.getParent();
        return view;
    }

    private void click(View view) {
        view.performClick();
        // Waits until the click's work has finished.
        app.settle();
    }

    /** The first text line of each row the top screen's list shows. */
    private List<String> rowTitles() {
        AdapterView<?> list = app.top().findViewById(R.id.staticsList);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so rows off screen are not counted, unlike reading from
        // the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            // Takes the first visible text of the row; a row with no visible text makes get(0)
            // throw.
            titles.add(texts.get(0));
        }
        return titles;
    }

    private static void collect(View view, List<String> out) {
        // Depth-first, and only visible non-empty TextViews count, so a row's first entry is the
        // first text in view-tree order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    private void search(String text) {
        ((EditText) app.top().findViewById(R.id.commonListSearchBox)).setText(text);
        app.settle();
    }

    /** Pulls the list down; the refresh ends when the answer is shown. */
    private void refresh(int layout) throws Exception {
        SwipeRefreshLayout swipe = app.top().findViewById(layout);
        // The isRefreshing check right after the pull proves the pull started a refresh; the check
        // after settle proves the answer ended it.
        AppDriver.pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        app.settle();
        assertFalse(swipe.isRefreshing());
    }

    /** The e-mail the chooser was asked to send (a started intent that names no screen). */
    private Intent sentEmail(View button) {
        click(button);
        // The last sent intent must be a chooser that wraps the ACTION_SEND e-mail.
        Intent chooser = app.sent.get(app.sent.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        return email;
    }

    /** Taps download and checks the viewer intent of the downloaded file. */
    private void assertPdfOpened(String name) throws Exception {
        Intent view = app.tapForSent("button_download");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file the viewer intent points to must match the served file in
        // stubs/server/data/files byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/data/files", name)), Files.readAllBytes(Paths.get(view.getData().getPath()))));
    }

    private static long time(String serverDate) throws Exception {
        // Parses a server-style local date-time in the JVM's default zone into epoch millis, the
        // form in which dtstart and dtend are compared.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(serverDate).getTime();
    }

    /** The device's calendar: one writable calendar, and the events and reminders written to it. */
    public static class Calendars extends ContentProvider {
        /**
         * Static so the static events() can read the database that the registered provider
         * instance writes.
         */
        private static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, discarded with the process.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_access_level INTEGER)");
            // deleted defaults to 0 on each inserted event.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, eventLocation, description, dtstart, dtend,"
                    + " eventTimezone, hasAlarm, uid2445, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            // One calendar, with owner access level.
            db.execSQL("INSERT INTO calendars VALUES (1, " + CalendarContract.Calendars.CAL_ACCESS_OWNER + ")");
            return true;
        }

        /** Each event as title|start|end|nid|reminder minutes. */
        static List<String> events() {
            List<String> out = new ArrayList<>();
            // LEFT JOIN keeps events that have no reminder; their minutes come out as "null".
            Cursor c = db.rawQuery("SELECT title, dtstart, dtend, uid2445, minutes FROM events LEFT JOIN reminders ON event_id = events._id", null);
            while (c.moveToNext())
                out.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getLong(2) + "|" + c.getString(3) + "|" + c.getString(4));
            c.close();
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The table is the URI's first path segment, so a CalendarContract events URI queries
            // the events table; selection and arguments pass straight through.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI; SQLiteDatabase.insert gives -1 when the
            // insert fails.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // No rows are ever removed; 0 is reported as the count.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // No rows are ever changed; 0 is reported as the count.
            return 0;
        }
    }
}
