/*
 * Tests the Bulletin board, Contact, Resources and About screens as reached from Home tiles. Each
 * test starts from a fresh launch with the tutorial dismissed. Most tests tap by text or view-id
 * name through AppDriver and compare app.texts() with the exact visible texts, in order. The
 * contact form tests check field errors, the JSON body the server recorded for sendMail, and the
 * prompts shown when a send is cancelled or refused. Document tests check the implicit PDF viewer
 * intent and the file it points to. The About test checks the HTML given to the WebView before and
 * after a pull to refresh.
 */
package org.UN.PD.MobileApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unpd.stub.UNPDServer;

/** Bulletin board (L1-L2), Contact (K1-K2), Resources (R1-R3) and About (A1), opened from Home's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoSectionsTest {
    /**
     * Post dates are relative to the current year; the oldest bulletin falls in the previous year.
     */
    private static final int YEAR = LocalDate.now().getYear();
    /** The e-mail form's company name, address, subject and body. */
    private static final int[] FIELDS = { R.id.edtContactEmailFormName, R.id.edtContactEmailFormEmailid, R.id.edtContactEmailFormSubject,
            R.id.edtContactEmailFormBody };
    /**
     * Set anew for every test by launchHome.
     */
    private AppDriver app;

    @Before
    public void launchHome() {
        app = AppDriver.launchHome();
        // Dismisses the quick tutorial so every test starts on Home.
        app.tap("Tap anywhere");
    }

    @Test
    public void bulletinListShowsTitlesAndPostDates() {
        app.tap("linear_bulletin");
        // The screen title comes first, then each bulletin's title followed by its post date as
        // yyyy-MM-dd HH:mm, newest first.
        assertEquals(Arrays.asList("Bulletins", "Vendor registration moves to the new portal", YEAR + "-11-20 10:00",
                "Business seminar calendar published", YEAR + "-09-02 10:00", "Changes to the Procurement Manual", YEAR + "-05-14 10:00",
                "Holiday closure of the Procurement Division", (YEAR - 1) + "-12-01 10:00"), app.texts());
    }

    @Test
    public void bulletinDetailShowsPostDateAndSummary() {
        app.tap("linear_bulletin");
        app.tap("Changes to the Procurement Manual");
        // The summary's quotes and ampersand must appear as plain characters.
        assertEquals(Arrays.asList("Changes to the Procurement Manual", "Post Date", YEAR + "-05-14 10:00", "Summary",
                "A revised manual is available under Resources; chapter 9 on \"sustainable procurement\" & evaluation criteria was rewritten."),
                app.texts());
    }

    @Test
    public void contactsListComesFromContactsXml() {
        app.tap("linear_contact");
        // The title followed by the four contacts, in this order.
        assertEquals(Arrays.asList("Contact Us", "Vendor Registration", "Business Seminars", "Director's Office", "Award Review Board"), app.texts());
    }

    @Test
    public void emailFormRefusesEmptyFieldsAndBadAddressThenSendsToTheContact() {
        app.tap("linear_contact");
        app.tap("Business Seminars");
        Activity form = app.top();
        // Posts made earlier are counted first, so later checks see only this test's posts.
        int sent = UNPDServer.posted("sendMail").size();
        app.tap("btnContactUNPDSend");
        // An empty form puts an error on every field, listed in FIELDS order.
        assertEquals(Arrays.asList("Please enter company name", "Please enter an e-mail address", "Please enter the subject", "Please enter the body"), errors(form));
        fill("Acme Ltd", "sales@acme", "Registration", "Hello");
        app.tap("btnContactUNPDSend");
        // Only the address without a dotted domain is rejected now; fields that pass show no
        // error.
        assertEquals(Arrays.asList(null, "Invalid e-mail address", null, null), errors(form));
        // A refused form posts nothing.
        assertEquals(sent, UNPDServer.posted("sendMail").size());

        // The address has spaces around it, which the posted body must not carry.
        fill("Acme Ltd", " sales@acme.example ", "Registration", "Hello");
        app.tap("btnContactUNPDSend");
        // Exactly one new post, addressed to the chosen contact.
        assertEquals(Arrays.asList("{\"content\":{\"company_name\":\"Acme Ltd\",\"emailid\":\"sales@acme.example\",\"subject\":\"Registration\","
                + "\"body\":\"Hello\",\"to\":\"business.seminars@procurement.example\"}}"), UNPDServer.posted("sendMail").subList(sent, sent + 1));
        assertEquals("Your e-mail has been sent", ShadowToast.getTextOfLatestToast());
        // A successful send closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void emailRefusedByTheServerShowsTheFailureDialog() {
        app.tap("linear_contact");
        app.tap("Director's Office");
        // Spaces pass the form's check and are trimmed away: the server refuses the empty body.
        fill("Acme Ltd", "sales@acme.example", "Registration", "   ");
        app.tap("btnContactUNPDSend");
        assertTrue(app.texts().containsAll(Arrays.asList("Sending failed", "Your e-mail could not be sent. Please try again later.")));
        app.tap("OK");
        // OK leaves the form for the contact list.
        assertEquals("contactUNPD.ContactMainActivity", app.top().getLocalClassName());
    }

    /** Back on the sending dialog, the reply comes while "Sending cancelled" is open, then Continue shows it. */
    @Test
    public void emailReplyArrivingWhileTheCancelPromptIsOpenIsShownOnContinue() throws Exception {
        app.tap("linear_contact");
        app.tap("Award Review Board");
        fill("Acme Ltd", "sales@acme.example", "Registration", "Hello");
        int sent = UNPDServer.posted("sendMail").size();
        // The four workers of the queue are held, so the send waits until the prompt is open.
        CountDownLatch gate = AppDriver.holdQueue();
        try {
            app.tap("btnContactUNPDSend");
            // Cancelling the progress dialog opens the "Sending cancelled" prompt while the send
            // is still held back.
            ShadowDialog.getLatestDialog().cancel();
            app.settle();
            assertTrue(app.texts().contains("Sending cancelled"));
        } finally {
            // Released in finally so the queue's workers are never left blocked for later tests.
            gate.countDown();
        }
        // Lets the held send reach the server, so its reply arrives while the prompt is open.
        app.settle();
        // Continue then shows the reply that arrived: the success toast, with the contact list on
        // top.
        app.tap("Continue");
        assertEquals(sent + 1, UNPDServer.posted("sendMail").size());
        assertEquals("Your e-mail has been sent", ShadowToast.getTextOfLatestToast());
        assertEquals("contactUNPD.ContactMainActivity", app.top().getLocalClassName());
    }

    /** The network is lost while "Sending cancelled" is open: Continue keeps the form, Cancel after another send leaves it. */
    @Test
    public void emailWithoutNetworkWhileTheCancelPromptIsOpenKeepsTheFormOnContinueAndLeavesOnCancel() throws Exception {
        app.tap("linear_contact");
        app.tap("Award Review Board");
        Activity form = app.top();
        fill("Acme Ltd", "sales@acme.example", "Registration", "Hello");
        // The positive button is Continue: the prompt closes and the form stays on top and is not
        // finishing.
        app.cancelSendWithoutNetwork("btnContactUNPDSend", "Sending cancelled").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.top() == form && !form.isFinishing());

        // A second send without network; its negative button, Cancel, leaves for the contact list.
        app.cancelSendWithoutNetwork("btnContactUNPDSend", "Sending cancelled").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals("contactUNPD.ContactMainActivity", app.top().getLocalClassName());
    }

    @Test
    public void resourcesListsTheManualAndDoingBusiness() {
        app.tap("linear_resources");
        assertEquals(Arrays.asList("Resources", "Procurement Manual", "Doing Business With The UN"), app.texts());
    }

    @Test
    public void procurementManualOpensItsPdfInAViewer() throws Exception {
        app.tap("linear_resources");
        // tapForSent returns the intent the tap sent out.
        assertViewerShows(app.tapForSent("Procurement Manual"), "procurement_manual.pdf");
    }

    @Test
    public void doingBusinessListsDocumentsAndOpensARowsPdf() throws Exception {
        app.tap("linear_resources");
        app.tap("Doing Business With The UN");
        assertEquals(Arrays.asList("Doing Business With The UN", "Guide to Doing Business With the UN", "Vendor Registration Guidelines",
                "Solicitation Notice Template"), app.texts());
        assertViewerShows(app.tapForSent("Vendor Registration Guidelines"), "vendor_registration.pdf");
    }

    @Test
    public void aboutPageIsShownAndReloadedBySwipe() throws Exception {
        app.tap("linear_about_unpd");
        WebView page = app.top().findViewById(R.id.pull_refresh_webview);
        // The page reaches the WebView as it is: the '#' and '%' of its style are not read as URL encoding.
        String html = new String(Files.readAllBytes(Paths.get("stubs/server/data/files/about.html")), StandardCharsets.UTF_8);
        // Kept so it can be compared by identity after the swipe, to show that a new load
        // happened.
        Object first = shadowOf(page).getLastLoadDataWithBaseURL();
        assertEquals(html, shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(page).getLastLoadDataWithBaseURL().mimeType);

        SwipeRefreshLayout swipe = app.top().findViewById(R.id.aboutSwipeRefreshLayout);
        // pullDown starts the refresh, so the indicator shows until settle lets the reload finish.
        AppDriver.pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        app.settle();
        assertFalse(swipe.isRefreshing());
        // A different load record with the same HTML shows the page was loaded again rather than
        // kept.
        assertNotSame(first, shadowOf(page).getLastLoadDataWithBaseURL());
        assertEquals(html, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    private void fill(String... values) {
        // values are read in FIELDS order (name, address, subject, body); fewer than four values
        // would throw.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) app.top().findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static List<String> errors(Activity form) {
        List<String> out = new ArrayList<String>();
        for (int id : FIELDS) {
            CharSequence error = ((EditText) form.findViewById(id)).getError();
            // null stands for a field with no error, so the list can mix messages and nulls.
            out.add(error == null ? null : error.toString());
        }
        return out;
    }

    private static void assertViewerShows(Intent viewer, String document) throws Exception {
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // No component means the intent is implicit, left to whichever installed viewer handles
        // PDFs.
        assertNull(viewer.getComponent());
        // The intent's data path is a local file whose bytes must equal the server's document.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files", document)), Files.readAllBytes(Paths.get(viewer.getData().getPath())));
    }
}
