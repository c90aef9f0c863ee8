/*
 * Checks the Home screen end to end through AppDriver. The quick tutorial shows on the first
 * launch only, and each tile and the settings icon opens its screen under the right title. The
 * banner is downloaded and cached, with the bundled image as the fallback, and the side menu
 * replaces the screen stack. Assertions compare activity classes in AppDriver's screens list and
 * in DataManager's shared activity stack, and sample banner pixels to tell the lettered server
 * banners from the plain bundled one.
 */
package org.UN.PD.MobileApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.daldelor.extendedcalendarview.CalendarActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.UN.PD.MobileApp.about_unpd.AboutUNPDMainActivity;
import org.UN.PD.MobileApp.awards.AwardsMainActivity;
import org.UN.PD.MobileApp.bulletin.BulletinMainActivity;
import org.UN.PD.MobileApp.business_opportunites.BusinessOpportunitesMainActivity;
import org.UN.PD.MobileApp.business_opportunites.BusinessSeminarMainActivity;
import org.UN.PD.MobileApp.contactUNPD.ContactMainActivity;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.resources.ResourcesMainActivity;
import org.UN.PD.MobileApp.screen.Activity_Home;
import org.UN.PD.MobileApp.screen.quicktutorial.Activity_HomeScreenQuickTutorial;
import org.UN.PD.MobileApp.settings.SettingsMainActivity;
import org.UN.PD.MobileApp.statistics.StatisticsMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    @Test
    public void eachTileAndTheSettingsIconOpenTheirScreen() {
        // Tapping "Tap anywhere" leaves the quick tutorial for Home.
        AppDriver app = AppDriver.launchHome().tap("Tap anywhere");
        Object[][] tiles = {
                { "linear_business", BusinessOpportunitesMainActivity.class, "Business Opportunities" },
                { "linear_about_unpd", AboutUNPDMainActivity.class, "About" },
                { "linear_statistics", StatisticsMainActivity.class, "Statistics" },
                { "linear_award", AwardsMainActivity.class, "Awards" },
                { "linear_resources", ResourcesMainActivity.class, "Resources" },
                { "linear_bulletin", BulletinMainActivity.class, "Bulletins" },
                { "linear_event", CalendarActivity.class, "Events" },
                { "linear_contact", ContactMainActivity.class, "Contact Us" },
                { "image_setting", SettingsMainActivity.class, "Settings" } };
        for (Object[] tile : tiles) {
            app.tap((String) tile[0]);
            assertEquals(tile[1], app.top().getClass());
            // The first text on each screen is its title.
            assertEquals(tile[2], app.texts().get(0));
            // Going back after each tile must land on Home again, so every tile is tapped from the
            // same screen.
            app.top().onBackPressed();
            app.settle();
            assertEquals(Activity_Home.class, app.top().getClass());
        }
    }

    @Test
    public void quickTutorialShowsOnTheFirstLaunchOnly() {
        AppDriver app = AppDriver.launchHome();
        assertEquals(Activity_HomeScreenQuickTutorial.class, app.top().getClass());
        app.tap("Tap anywhere");
        assertEquals(Activity_Home.class, app.top().getClass());

        AppDriver again = AppDriver.launchHome();
        // A second launch in the same test finds the tutorial already done and starts straight on
        // Home.
        assertEquals(Collections.singletonList(Activity_Home.class), classes(again.screens));
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which hasLettering and getPixel read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerIsDownloadedCachedAndDrawnElseTheBundledOne() throws Exception {
        AppDriver app = AppDriver.launchHome();
        // The downloaded banner is kept as the file "homescreen" in the app's cache directory.
        File cached = new File(app.top().getCacheDir(), "homescreen");
        // An xhdpi phone gets the retina phone banner.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/iphoneretina.jpg")),
                Files.readAllBytes(cached.toPath()));
        assertTrue(hasLettering(banner(app.screens.get(0))));

        // The server can't be reached: the cached banner shows, and with no cache the bundled one.
        ServerSocket closed = new ServerSocket(0);
        // A port that is bound and released at once has nothing listening, so requests to it are
        // refused.
        closed.close();
        System.setProperty("unpd.server", "http://127.0.0.1:" + closed.getLocalPort());
        // With the server unreachable, the relaunched Home still draws the cached banner with its
        // lettering.
        assertTrue(hasLettering(banner(relaunchHome())));
        assertTrue(cached.delete());
        Bitmap bundled = banner(relaunchHome());
        assertFalse(hasLettering(bundled));
        // The bundled banner is identified by the exact colour of its centre pixel.
        assertEquals(0xff005baa, bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2));
    }

    @Test
    public void sideMenuClearsTheScreenStackAndOpensEachSection() {
        AppDriver app = AppDriver.launchHome().tap("Tap anywhere").tap("linear_business");
        app.tap("Business Seminars");
        assertEquals(BusinessSeminarMainActivity.class, app.top().getClass());
        Object[][] rows = {
                { "About", AboutUNPDMainActivity.class },
                { "Business Opportunities", BusinessOpportunitesMainActivity.class },
                { "Statistics", StatisticsMainActivity.class },
                { "Awards", AwardsMainActivity.class },
                { "Resources", ResourcesMainActivity.class },
                { "Bulletin Board", BulletinMainActivity.class },
                { "Events", CalendarActivity.class },
                { "Contact", ContactMainActivity.class },
                { "Home", Activity_Home.class } };
        for (Object[] row : rows) {
            // Every screen above Home before the menu is used; each must be finishing afterwards.
            // The first row starts from Business Opportunities with Business Seminars on top of
            // it.
            List<Activity> before = new ArrayList<Activity>(app.screens.subList(1, app.screens.size()));
            openMenu(app);
            app.tap((String) row[0]);
            for (Activity screen : before) {
                assertTrue(screen.isFinishing());
            }
            if (row[1] == Activity_Home.class) {
                assertEquals(Collections.singletonList(Activity_Home.class), classes(app.screens));
                // Choosing Home leaves only Home and empties the shared stack.
                assertTrue(DataManager.sharedManager().activityStack.isEmpty());
            } else {
                assertEquals(Arrays.asList(Activity_Home.class, row[1]), classes(app.screens));
                // Any other row leaves Home plus the chosen section, and the shared stack holds
                // just that section.
                assertEquals(Collections.singletonList(app.top()), DataManager.sharedManager().activityStack);
            }
        }
    }

    private static List<Class<?>> classes(List<Activity> screens) {
        List<Class<?>> out = new ArrayList<Class<?>>();
        for (Activity screen : screens) {
            out.add(screen.getClass());
        }
        return out;
    }

    private static Activity relaunchHome() {
        // Builds and starts a new Home, then runs the main looper for one second so its banner
        // loading can finish.
        Activity home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    private static Bitmap banner(Activity home) {
        return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.linear_photo)).getDrawable()).getBitmap();
    }

    /** The server's banners carry white lettering; the bundled one is plain. */
    private static boolean hasLettering(Bitmap bitmap) {
        // Every second column and row is sampled, which is a quarter of the pixels.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                // True when each of the three channels has its top three bits set, i.e. is at
                // least 224. 0xF0F0F0 passes; 0xD0FFFF fails because 0xD0 & 0xE0 is 0xC0.
                if ((bitmap.getPixel(x, y) & 0xe0e0e0) == 0xe0e0e0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the menu icon and lets the drawer slide open, drawing frames as the display would. */
    private static void openMenu(AppDriver app) {
        app.tap("image_menu");
        DrawerLayout drawer = (DrawerLayout) app.top().findViewById(R.id.drawer_layout);
        // The left drawer must report open as soon as the tap returns.
        assertTrue(drawer.isDrawerOpen(app.top().findViewById(R.id.left_drawer)));
    }
}
