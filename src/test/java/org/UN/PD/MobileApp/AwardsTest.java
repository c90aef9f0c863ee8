/*
 * Drives the Awards screens through AppDriver under Robolectric on a fixed 360x640dp screen. It
 * checks the search screen's year, month and commodity-group choice, the paged award list, and the
 * detail of a purchase order and a contract against the server's awards records. Each test starts
 * from Home and taps through to Purchase Orders or Contracts, then reads views by id from the top
 * activity. addAward appends tab-separated rows to awards.tsv in the records copy held by the
 * Records rule, so a later refresh or page request returns them.
 */
package org.UN.PD.MobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import org.UN.PD.MobileApp.awards.HQPurchaseOrder;
import org.UN.PD.MobileApp.awards.HQPurchaseOrderDetails;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.utils.CommonListActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unpd.stub.UNPDServer;

/**
 * Awards (W1-W4) from Home's Awards tile, against the stand-in server's records in a copy that a
 * test may add awards to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AwardsTest {
    /**
     * Built as strings so they can be joined straight into expected screen texts; LAST_YEAR is one
     * less, so a current year N gives "N-1".
     */
    private static final String YEAR = "" + Year.now().getValue();
    private static final String LAST_YEAR = "" + (Year.now().getValue() - 1);

    /**
     * As a JUnit rule it is set up for each test; records.path is the directory whose awards.tsv
     * addAward writes into.
     */
    @Rule
    public AppDriver.Records records = new AppDriver.Records();

    /** Adds an HQ award (kind PO or CA) of group tid and date to the server's records. */
    private void addAward(String kind, String nid, String tid, String date, String vendor) throws Exception {
        // Columns run kind, "HQ", nid, tid, date, an empty column, the PD/HQ number, the ITB/PD
        // reference and the vendor, then fixed country, commodity code, description and value,
        // with trailing empty columns. The list row text comes from the number and reference, so
        // nid 6999 shows as "PD/HQ/6999 [ Ref. No.ITB/PD/6999 ]".
        String row = kind + "\tHQ\t" + nid + "\t" + tid + "\t" + date + "\t\tPD/HQ/" + nid + "\tITB/PD/" + nid + "\t" + vendor
                + "\tKenya\t43211500\tComputers\t1000.00\t\t\t\t\t\t\n";
        // APPEND keeps the rows already there, so the award is added to the server's set rather
        // than replacing it; without CREATE the file must already exist.
        Files.write(records.path.resolve("awards.tsv"), row.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    private static AppDriver openAwards(String kind) {
        // "Tap anywhere" leaves the opening screen, "linear_award" opens the Awards menu, and kind
        // picks the menu entry that lands on the search screen.
        return AppDriver.launchHome().tap("Tap anywhere").tap("linear_award").tap(kind);
    }

    /** Year, month and commodity group the search screen shows. */
    private static String choice(AppDriver app) {
        // One string for the three pickers lets a single assertEquals check them all, e.g.
        // "N/March/Information Technology and Telecommunications".
        return text(app, R.id.txtAwardsYearTitleText) + "/" + text(app, R.id.txtAwardsMonthTitleText) + "/" + text(app, R.id.txtAwardsCMGTitleText);
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** "title | subtitle" of each row the list screen holds (shown or scrolled off). */
    private static List<String> rows(AppDriver app) {
        // Rows are read from the adapter, not from child views, so rows scrolled off screen are
        // counted too.
        CustomListView list = (CustomListView) app.top().findViewById(R.id.staticsList);
        List<String> out = new ArrayList<String>();
        // The null check ends the loop at once while the list has no adapter yet, giving an empty
        // result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(list.customAdapter.getItem(i).getTitle() + " | " + list.customAdapter.getItem(i).getSubTitle());
        }
        return out;
    }

    /** Scrolls the list to its end, where the next page is asked for. */
    private static void scrollToEnd(AppDriver app) {
        CustomListView list = (CustomListView) app.top().findViewById(R.id.staticsList);
        // Selecting the last position scrolls to the end, which starts the next-page request;
        // settle lets that request and its answer finish before the caller counts rows.
        list.setSelection(list.getAdapter().getCount() - 1);
        app.settle();
    }

    @Test
    public void menuOpensPurchaseOrdersAndContracts() {
        AppDriver app = AppDriver.launchHome().tap("Tap anywhere").tap("linear_award");
        // The menu shows exactly its heading and the two entries.
        assertEquals("[Awards, Purchase Orders, Contracts]", app.texts().toString());

        app.tap("Purchase Orders");
        assertEquals("Purchase Orders", text(app, R.id.txtAwardsScreenTitle));
        // Purchase orders open on March and the IT group of the current year; contracts, below,
        // open on June and construction.
        assertEquals(YEAR + "/March/Information Technology and Telecommunications", choice(app));

        app.top().onBackPressed();
        app.settle().tap("Contracts");
        assertEquals("Contracts", text(app, R.id.txtAwardsScreenTitle));
        assertEquals(YEAR + "/June/Construction and Engineering Services", choice(app));
    }

    @Test
    public void searchScreenPicksYearMonthGroupAndRefreshes() throws Exception {
        AppDriver app = openAwards("Purchase Orders");
        app.tap("relativeLayoutAwardsYear");
        // The year picker offers at least the current year and the two before it.
        assertTrue(app.texts().containsAll(List.of("" + (Year.now().getValue() - 2), LAST_YEAR, YEAR)));
        app.tap(LAST_YEAR);
        assertEquals(LAST_YEAR + "/September/Fuel and Petroleum Products", choice(app));

        app.tap("relativeLayoutAwardsCommodityGroup");
        assertEquals("[Commodity Group, Fuel and Petroleum Products, Information Technology and Telecommunications]", app.texts().toString());
        // Back on the search screen, which reads the picked group as it resumes.
        app.tap("Information Technology");
        assertEquals(LAST_YEAR + "/September/Information Technology and Telecommunications", choice(app));

        app.tap("relativeLayoutAwardsMonth").tap("May");
        // Changing the month also changes the group, here to Food and Rations, as the assertion
        // shows.
        assertEquals(LAST_YEAR + "/May/Food and Rations", choice(app));

        // Refresh reloads the shown year from the server: its new latest month is chosen.
        addAward("PO", "6999", "14", "Y-1-12-01T00:00:00", "Refresh Builders Ltd");
        app.tap("img_Awards_Refresh");
        assertEquals(LAST_YEAR + "/December/Construction and Engineering Services", choice(app));

        app.tap("btnAwardsButtonSearch");
        // The list screen is titled with the chosen group, and its only row is the award added
        // above.
        assertEquals("Construction and Engineering Services", text(app, R.id.txtStatisticsTitle));
        assertEquals("[PD/HQ/6999 [ Ref. No.ITB/PD/6999 ] | Refresh Builders Ltd]", rows(app).toString());
    }

    @Test
    public void awardListPagesSearchesAndRefreshes() throws Exception {
        AppDriver app = openAwards("Purchase Orders").tap("btnAwardsButtonSearch");
        // The first page holds 10 rows; reaching its end brings the second page, for 13 in all.
        assertEquals(10, rows(app).size());

        scrollToEnd(app);
        assertEquals(13, rows(app).size());
        assertTrue(rows(app).contains("PD/HQ/7013 [ Ref. No.ITB/PD/4013 ] | Borealis Systems AB"));

        // The server said "next": false, so the end of the list asks for no third page.
        for (int n = 1; n <= 8; n++) {
            addAward("PO", "699" + n, "11", "Y+0-03-01T00:00:00", "Refresh Vendor " + n);
        }
        scrollToEnd(app);
        // Still 13, because no third page is requested even though eight more awards now exist on
        // the server.
        assertEquals(13, rows(app).size());

        ((EditText) app.top().findViewById(R.id.commonListSearchBox)).setText("nile");
        app.settle();
        assertEquals("[PD/HQ/7003 [ Ref. No.ITB/PD/4003 ] | Nile Medical Ltd, PD/HQ/7011 [ Ref. No.RFP/PD/4011 ] | Nile Medical Ltd]",
                rows(app).toString());
        ((EditText) app.top().findViewById(R.id.commonListSearchBox)).setText("");

        // Pull to refresh asks the server again for page 1, which now starts with the new awards.
        ((CommonListActivity) app.top()).onRefresh();
        app.settle();
        // The row list is the failure message, so a miss shows what the list held.
        assertTrue(rows(app).toString(), rows(app).contains("PD/HQ/6991 [ Ref. No.ITB/PD/6991 ] | Refresh Vendor 1"));
    }

    @Test
    public void awardListAsksAgainForAPageThatFailed() {
        AppDriver app = openAwards("Purchase Orders").tap("btnAwardsButtonSearch");
        // Two passes: the first on Purchase Orders, the second on Contracts, which the end of the
        // first pass opens.
        for (int contracts = 0; contracts < 2; contracts++) {
            assertEquals(10, rows(app).size());
            // The server is down while the second page loads, then up again: the next pull asks for that page.
            UNPDServer.stop();
            scrollToEnd(app);
            // start(0) returns the port the restarted server bound, and the unpd.server property
            // points the app at that address.
            System.setProperty("unpd.server", "http://127.0.0.1:" + UNPDServer.start(0));
            // Dismisses the dialog the failed load left open before the next pull.
            app.tap("OK");
            scrollToEnd(app);
            // Purchase orders reach 13 rows after the second page; contracts reach 11.
            assertEquals(contracts == 0 ? 13 : 11, rows(app).size());
            app.top().onBackPressed();
            // Two backs leave the list and the search screen, returning to the Awards menu.
            app.settle().top().onBackPressed();
            app.settle().tap("Contracts").tap("btnAwardsButtonSearch");
        }
    }

    @Test
    public void awardListKeepsLoadingPagesAfterARefresh() {
        AppDriver app = openAwards("Purchase Orders").tap("btnAwardsButtonSearch");
        HQPurchaseOrder list = (HQPurchaseOrder) app.top();
        // The refresh comes first, so the page request that follows is the first one made after a
        // refresh.
        list.onRefresh();
        app.settle();
        // A row tapped while the next page loads opens its award, and the page still arrives.
        list.onPullFromBottom();
        list.listItemClicked(((CustomListView) list.findViewById(R.id.staticsList)).customAdapter.getItem(0), 0);
        app.settle();
        assertEquals(HQPurchaseOrderDetails.class, app.top().getClass());
        app.top().onBackPressed();
        app.settle();
        // 13 rows after returning show the page requested before the detail opened was still
        // added.
        assertEquals(13, rows(app).size());
    }

    @Test
    public void awardDetailShowsPurchaseOrderAndContract() {
        AppDriver app = openAwards("Purchase Orders").tap("btnAwardsButtonSearch");
        app.tap("PD/HQ/7005");
        assertEquals("PD/HQ/7005", text(app, R.id.txtStatisticsTitle));
        List<String> po = rows(app);
        // The purchase order detail has 11 label-value rows.
        assertEquals(11, po.size());
        assertTrue(po.toString(), po.containsAll(List.of("Country | Sweden", "Vendor Name | Borealis Systems AB",
                "Commodity Group | Information Technology and Telecommunications", "Reference No. | RFP/PD/4005",
                "Value | $597,595.05", "Supplier Note | Delivery to New York")));
        // Only the start is checked because the award date text goes on past the day.
        assertTrue(po.get(0), po.get(0).startsWith("PO Award Date | " + YEAR + "-03-06"));

        // Three backs leave the detail, the list and the search screen, returning to the Awards
        // menu.
        for (int i = 0; i < 3; i++) {
            app.top().onBackPressed();
            app.settle();
        }
        // Contract numbers use the PD/CHQ prefix rather than PD/HQ.
        app.tap("Contracts").tap("btnAwardsButtonSearch").tap("PD/CHQ/8002");
        assertEquals("PD/CHQ/8002", text(app, R.id.txtStatisticsTitle));
        List<String> contract = rows(app);
        assertTrue(contract.toString(), contract.containsAll(List.of("Vendor Name | Delta Field Supplies",
                "Subject | Building and facility maintenance for UN Headquarters", "Contract Coverage | Headquarters",
                "Value | $392,838.02")));
    }
}
