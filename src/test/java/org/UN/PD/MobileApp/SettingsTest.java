/*
 * Robolectric tests that drive the app from Home through AppDriver, which taps views by id name or
 * shown text, settles pending work and reports the screen on top. Profile and notification choices
 * are checked in the "pref_settings" preferences, and sends are checked against the requests
 * UNPDServer records per endpoint. Post counts are taken before an action, so only the posts that
 * action causes are indexed. Notifications is opened through an ActivityController so a test can
 * run its pause, stop and destroy before reading preferences. The push tests send a connectivity
 * broadcast or a GCM receive intent and follow it to the stored token, the posted preferences or
 * the shown notification.
 */
package org.UN.PD.MobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.UN.PD.MobileApp.GCM.UNPDServiceIntent;
import org.UN.PD.MobileApp.screen.Activity_Home;
import org.UN.PD.MobileApp.settings.NotificationsActivity;
import org.UN.PD.MobileApp.settings.SettingsMainActivity;
import org.UN.PD.MobileApp.settings.UserProfileActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unpd.stub.UNPDServer;

/** Settings (S1-S4) and push notifications (N1-N2), from Home against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /**
     * Launches Home, taps past "Tap anywhere" and then the settings image, and fails at once
     * unless Settings is on top, so every caller starts on SettingsMainActivity.
     */
    private AppDriver openSettings() {
        AppDriver app = AppDriver.launchHome();
        app.tap("Tap anywhere").tap("image_setting");
        assertTrue(app.top() instanceof SettingsMainActivity);
        return app;
    }

    /**
     * The same private preferences file the screens use; tests seed it with commit() so the values
     * are written before any screen reads them.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
    }

    private EditText field(AppDriver app, String idName) {
        // The id is resolved from its name at run time on whatever screen is on top, so this must
        // be called after the screen holding the field is shown.
        return (EditText) app.top().findViewById(app.top().getResources().getIdentifier(idName, "id", app.top().getPackageName()));
    }

    /** Opens Notifications as Settings' EOI row does (the code hides that row); the controller lets it pause on leaving. */
    private ActivityController<NotificationsActivity> openNotifications(AppDriver app) {
        // setup() brings the activity to resumed and visible. It is then added to the driver's
        // screen list by hand so that top(), taps and texts() reach it. settle() lets queued work
        // finish before the caller looks at rows.
        ActivityController<NotificationsActivity> c = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(app.top(), NotificationsActivity.class)).setup();
        app.screens.add(c.get());
        app.settle();
        return c;
    }

    /** The switch in the row showing this text. */
    private static ViewGroup switchOf(AppDriver app, String row) {
        // Finds the view showing the row's text anywhere in the window, steps up to its parent row
        // and takes the switch by id from there. It is looked up afresh on each call, so a row the
        // list rebuilt is still reached.
        return (ViewGroup) ((View) AppDriver.find(app.top().getWindow().getDecorView(), row).getParent())
                .findViewById(R.id.settings_toggleButtonNotificationCell);
    }

    /** A finger on the row's switch (CustomSwitch flips on ACTION_DOWN). */
    private static void toggle(AppDriver app, String row) {
        // Both events share one timestamp. The switch flips on the down event, so the up only ends
        // the gesture. Settling afterwards lets the change land before the next check.
        long now = SystemClock.uptimeMillis();
        switchOf(app, row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        switchOf(app, row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        app.settle();
    }

    /** On: the slider stands at the right end of the track. */
    private static boolean switchedOn(AppDriver app, String row) {
        // Child 0 is the slider. A switch at rest has translation 0 and so reads as off.
        return switchOf(app, row).getChildAt(0).getTranslationX() > 0;
    }

    private static List<String> awaitPosts(AppDriver app, String endpoint, int count) {
        // Settles at most five times and stops early once the endpoint has count posts. The list
        // is returned even if fewer arrived, so the caller's size check reports the shortfall
        // instead of waiting forever.
        for (int i = 0; i < 5 && UNPDServer.posted(endpoint).size() < count; i++)
            app.settle();
        return UNPDServer.posted(endpoint);
    }

    @Test
    public void s1_settingsShowsTheVisibleRows() {
        AppDriver app = openSettings();
        List<String> texts = app.texts();
        assertTrue(texts.containsAll(Arrays.asList("Settings", "User Profile")));
        assertFalse(texts.contains("Notifications"));
        // Labels are read from the string resources, so the check follows the app's own wording of
        // the hidden rows.
        assertFalse(texts.contains(app.top().getString(R.string.request_information_title)));
        assertFalse(texts.contains(app.top().getString(R.string.home_bulletin_board)));
        app.tap("User Profile");
        assertTrue(app.top() instanceof UserProfileActivity);
    }

    @Test
    public void s2_profileIsCheckedSavedShownAgainAndDiscardAsks() {
        AppDriver app = openSettings().tap("User Profile");
        // Every field except City is filled, and the e-mail has no @, so one press of send must
        // fail two rules at once and also raise the summary toast.
        field(app, "edtSettingsUNGMVendorID").setText("UNGM-4471");
        field(app, "edtSettingsLegalCompanyName").setText("Acme Field Supplies Ltd");
        field(app, "edtSettingsCompanyContact").setText("Jane Doe");
        field(app, "edtSettingsAddress").setText("1 Harbour Road");
        field(app, "edtSettingsPostalCode").setText("10017");
        field(app, "edtSettingsCountry").setText("Kenya");
        field(app, "edtSettingsPhoneNumber").setText("+254 20 555 0100");
        field(app, "edtSettingsEmailAddress").setText("jane.acme.example");
        app.tap("btnContactUNPDSend");
        assertEquals("Provide a City", field(app, "edtSettingsCity").getError().toString());
        assertEquals("Please provide a valid e-mail address", field(app, "edtSettingsEmailAddress").getError().toString());
        assertEquals("Please Fill all the mandatory Details", ShadowToast.getTextOfLatestToast());
        // A failed check must store nothing, so even the first field's key is still absent.
        assertFalse(prefs().contains("pref_settings_user_profile_ungm_id"));

        // Fixing only the two failing fields is enough to save, and a successful save returns to
        // Settings.
        field(app, "edtSettingsCity").setText("Nairobi");
        field(app, "edtSettingsEmailAddress").setText("jane@acme.example");
        app.tap("btnContactUNPDSend");
        assertEquals("User Details Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof SettingsMainActivity);

        // Reopening the profile reads the stored values back. Fax was never set, so it comes back
        // as empty text.
        app.tap("User Profile");
        assertEquals("UNGM-4471", field(app, "edtSettingsUNGMVendorID").getText().toString());
        assertEquals("Nairobi", field(app, "edtSettingsCity").getText().toString());
        assertEquals("jane@acme.example", field(app, "edtSettingsEmailAddress").getText().toString());
        assertEquals("", field(app, "edtSettingsFaxNumber").getText().toString());

        // A change after saving, then back: the app asks first, and Discard leaves without
        // writing, so the stored phone is still the one saved above.
        field(app, "edtSettingsPhoneNumber").setText("+254 20 555 0199");
        app.tap("imgSettingsUserProfileBack");
        assertTrue(app.texts().contains("There are some unsaved changes. Do you want to discard your changes"));
        app.tap("Discard");
        assertTrue(app.top() instanceof SettingsMainActivity);
        assertEquals("+254 20 555 0100", prefs().getString("pref_settings_user_profile_phone_number", null));
    }

    @Test
    public void s3_notificationsSwitchPerGroupKeptInPreferences() {
        AppDriver app = openSettings();
        ActivityController<NotificationsActivity> notifications = openNotifications(app);
        assertTrue(app.texts().containsAll(Arrays.asList("Construction and Engineering Services", "Food and Rations",
                "Fuel and Petroleum Products", "Information Technology and Telecommunications",
                "Medical Supplies and Equipment", "Vehicles and Transportation")));
        // The two groups' server ids, 13 and 15, are stored in one comma-separated preference
        // whose order the test doesn't fix, hence the set comparison.
        toggle(app, "Medical Supplies and Equipment");
        toggle(app, "Food and Rations");
        app.tap("imgStaticsBack");
        // The activity is run down explicitly after the back tap, so leaving has completed before
        // the preference is read.
        notifications.pause().stop().destroy();
        assertEquals(new HashSet<String>(Arrays.asList("13", "15")),
                new HashSet<String>(Arrays.asList(prefs().getString("pref_settings_notifications_server", "").split(","))));

        // A fresh Notifications screen restores each switch from what was stored. A group never
        // touched stays off.
        openNotifications(app);
        assertTrue(switchedOn(app, "Medical Supplies and Equipment"));
        assertTrue(switchedOn(app, "Food and Rations"));
        assertFalse(switchedOn(app, "Vehicles and Transportation"));
    }

    @Test
    public void s3_leavingBeforeTheGroupsArriveKeepsTheSubscriptions() {
        // Seeds an existing subscription in both preferences the screen uses before Settings
        // opens. commit() writes it synchronously.
        prefs().edit().putString("pref_settings_notifications", "Food and Rations#").putString("pref_settings_notifications_server", "15").commit();
        AppDriver app = openSettings();
        // The latch from holdQueue is held while Notifications opens and closes, matching the
        // premise that the groups haven't arrived yet. Releasing it in finally frees the queue
        // even if opening throws.
        CountDownLatch gate = AppDriver.holdQueue();
        try {
            openNotifications(app).pause().stop().destroy();
        } finally {
            gate.countDown();
        }
        // Leaving with no groups loaded must leave the saved server ids as they were.
        assertEquals("15", prefs().getString("pref_settings_notifications_server", null));
    }

    @Test
    public void s3_reloadedGroupsReachTheListOnTheMainThread() throws Exception {
        AppDriver app = openSettings();
        openNotifications(app);
        ListView list = (ListView) app.top().findViewById(R.id.staticsList);
        // copyRecords gives a copy of the server's data, so dropping a line here changes only the
        // replies of this test. The finally clears the property that points the server at it.
        Path data = AppDriver.copyRecords();
        List<String> groups = Files.readAllLines(data.resolve("groups.tsv"));
        // Writes groups.tsv back without its last line, so the next fetch returns one group fewer.
        Files.write(data.resolve("groups.tsv"), groups.subList(0, groups.size() - 1));
        try {
            AppDriver.pullDown((SwipeRefreshLayout) app.top().findViewById(R.id.commonlistDetailSwipeRefreshLayout));
            // The reply is read on a worker while the main thread waits: the list's rows stay as the list knows them.
            Thread.sleep(2000);
            // Equal counts show the adapter hasn't changed under the list while the main thread is
            // blocked.
            assertEquals(list.getCount(), list.getAdapter().getCount());
        } finally {
            System.clearProperty("unpd.server.data");
        }
        // Only after settling do the reloaded groups show: five of them, with Fuel and Petroleum
        // Products, the dropped last line, gone.
        app.settle();
        assertEquals(5, list.getAdapter().getCount());
        assertFalse(app.texts().contains("Fuel and Petroleum Products"));
    }

    @Test
    public void s4_leavingAfterAChangePostsWhenRegisteredElsePrompts() throws Exception {
        AppDriver app = openSettings();
        ActivityController<NotificationsActivity> notifications = openNotifications(app);
        // Switches on the two groups whose ids, 12 and 16, the later post must carry.
        toggle(app, "Vehicles and Transportation");
        toggle(app, "Fuel and Petroleum Products");
        app.tap("imgStaticsBack");
        notifications.pause().stop().destroy();
        // Posts are counted only now, so later checks see just what leaving Settings sends.
        int before = UNPDServer.posted("getAPNSUserPreferences").size();

        // Without a completed registration, leaving Settings asks to register. Not now goes Home
        // and posts nothing.
        app.tap("imgSettingsBack");
        assertTrue(app.texts().contains("Register this device to receive notifications?"));
        app.tap("Not now");
        assertTrue(app.top() instanceof Activity_Home);
        assertEquals(before, UNPDServer.posted("getAPNSUserPreferences").size());

        // With registration marked complete, the next exit from Settings posts the preferences
        // straight away.
        prefs().edit().putBoolean("gcm_is_registration_complete", true).commit();
        app.tap("image_setting").tap("imgSettingsBack");
        List<String> posts = awaitPosts(app, "getAPNSUserPreferences", before + 1);
        assertEquals(before + 1, posts.size());
        // The body holds a uuid and a preferences object: EOI is an array of the two ids in either
        // order, RFI is "0" and Bulletins is "1".
        JSONObject body = new JSONObject(posts.get(before));
        assertNotNull(body.optString("uuid", null));
        JSONObject preferences = body.getJSONObject("preferences");
        assertEquals(2, preferences.getJSONArray("EOI").length());
        assertEquals(new HashSet<String>(Arrays.asList("12", "16")), new HashSet<String>(Arrays.asList(
                preferences.getJSONArray("EOI").getString(0), preferences.getJSONArray("EOI").getString(1))));
        assertEquals("0", preferences.getString("RFI"));
        assertEquals("1", preferences.getString("Bulletins"));
        assertEquals("Settings updated successfully", ShadowToast.getTextOfLatestToast());
        // The change flag is cleared after a successful send. The default of true makes a missing
        // key fail too.
        assertFalse(prefs().getBoolean("pref_settings_ischangemade", true));
    }

    /** The network is lost while "Saving cancelled" is open: Continue keeps the changes, back then leaves once; Cancel leaves. */
    @Test
    public void s4_noNetworkWhileTheCancelPromptIsOpenKeepsTheChanges() throws Exception {
        // Registered and with a pending change, so back from Settings tries to send.
        prefs().edit().putBoolean("gcm_is_registration_complete", true).putBoolean("pref_settings_ischangemade", true).commit();
        AppDriver app = openSettings();
        // cancelSendWithoutNetwork returns the "Saving cancelled" dialog. Its positive button must
        // keep the user in Settings with the change flag still set.
        app.cancelSendWithoutNetwork("imgSettingsBack", "Saving cancelled").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.top() instanceof SettingsMainActivity);
        assertTrue(prefs().getBoolean("pref_settings_ischangemade", false));
        // The newest dialog is remembered so the next back can be shown to raise no new one.
        Dialog last = ShadowDialog.getLatestDialog();
        app.tap("imgSettingsBack");
        assertTrue(app.top() instanceof Activity_Home);
        // The same dialog object means the second back left at once, without another prompt.
        assertSame(last, ShadowDialog.getLatestDialog());

        app.tap("image_setting");
        // Settings is reopened. This time the negative button leaves for Home, and the change flag
        // still stays set for a later send.
        app.cancelSendWithoutNetwork("imgSettingsBack", "Saving cancelled").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertTrue(app.top() instanceof Activity_Home);
        assertTrue(prefs().getBoolean("pref_settings_ischangemade", false));
    }

    @Test
    public void n1_connectivityRegistersStoresTokenThenPostsPreferences() throws Exception {
        AppDriver app = AppDriver.launchHome();
        // Baselines for both endpoints, taken before the broadcast so only the posts it causes are
        // indexed.
        int tokens = UNPDServer.posted("storeToken").size();
        int preferences = UNPDServer.posted("getAPNSUserPreferences").size();
        // A connectivity broadcast drives the chain: the token is stored, the registration flag is
        // set, then preferences are posted with the same uuid.
        app.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<String> posts = awaitPosts(app, "getAPNSUserPreferences", preferences + 1);
        JSONObject token = new JSONObject(UNPDServer.posted("storeToken").get(tokens));
        // The posted token must equal the registration id the app saved, and be tagged as android.
        assertEquals(prefs().getString("gcm_registration_id", null), token.getString("token"));
        assertEquals("android", token.getString("type"));
        assertTrue(prefs().getBoolean("gcm_is_registration_complete", false));
        JSONObject sent = new JSONObject(posts.get(preferences));
        assertEquals(token.getString("uuid"), sent.getString("uuid"));
        assertEquals("1", sent.getJSONObject("preferences").getString("Bulletins"));
        assertFalse(prefs().getBoolean("pref_settings_ischangemade", true));
    }

    @Test
    public void n1_tokenTheBackendDidNotStoreIsRegisteredAgain() throws Exception {
        AppDriver app = AppDriver.launchHome();
        final List<String> asked = new CopyOnWriteArrayList<String>();
        // A local HTTP server on a free port (port 0) answers every path with success 0, so each
        // storeToken is refused.
        HttpServer backend = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        backend.createContext("/", exchange -> {
            // Keeps only the last path segment, the endpoint name.
            asked.add(exchange.getRequestURI().getPath().replaceAll(".*/", ""));
            byte[] reply = "{\"success\":0,\"message\":\"Token not stored\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        backend.start();
        // Points the app at this server through the unpd.server property.
        System.setProperty("unpd.server", "http://127.0.0.1:" + backend.getAddress().getPort());
        try {
            // Two broadcasts: because the first token was refused, each must try storeToken again,
            // and the flag stays false after each. Only storeToken is asked, so no preferences
            // post follows a refusal.
            for (int attempt = 1; attempt <= 2; attempt++) {
                app.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                // Waits for this attempt's request for up to five settles, then settles once more
                // so the reply is handled before the flag is read.
                for (int i = 0; i < 5 && asked.size() < attempt; i++)
                    app.settle();
                app.settle();
                assertFalse(prefs().getBoolean("gcm_is_registration_complete", false));
            }
            assertEquals(Arrays.asList("storeToken", "storeToken"), asked);
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void n2_pushMessageShowsNotificationThatOpensHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GCM's ordered receive broadcast, delivered to the receiver the manifest names for it (Robolectric reads
        // the manifest's receivers into the package manager only, so the test registers it as the system would).
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra("message", "New EOI: Fuel and Petroleum Products");
        // Exactly one receiver in the manifest must match the action, package and category.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(1, receivers.size());
        IntentFilter filter = new IntentFilter(push.getAction());
        filter.addCategory(context.getPackageName());
        // The receiver is created from its class name through the no-argument constructor.
        context.registerReceiver((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance(),
                filter, Context.RECEIVER_EXPORTED);
        // Sent as an ordered broadcast, as GCM sends it. Idling the main looper delivers it.
        context.sendOrderedBroadcast(push, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver hands the message to UNPDServiceIntent. Robolectric only records the start,
        // so the service is built and run here by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UNPDServiceIntent.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(UNPDServiceIntent.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 50 times at 100 ms, about five seconds, because the notification appears
        // without this thread posting it.
        for (int i = 0; i < 50 && shadowOf(manager).getAllNotifications().isEmpty(); i++)
            Thread.sleep(100);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("UN Procurement Division", shadowOf(n).getContentTitle().toString());
        assertEquals("New EOI: Fuel and Petroleum Products", shadowOf(n).getContentText().toString());
        // Fires the content intent as a tap would. The next started activity must be Home.
        n.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Home.class.getName(), tapped.getComponent().getClassName());
    }
}
