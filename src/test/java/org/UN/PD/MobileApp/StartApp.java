package org.UN.PD.MobileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches Home against the stand-in server, follows the taps given in
 * -Dtaps (comma-separated id names or shown texts), prints the texts of the screen it ends on and writes
 * its PNG to -Dshot (default target/screen.png). -Dqualifiers chooses the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xhdpi"));
        AppDriver app = AppDriver.launchHome();
        // An empty property splits into one empty string, which the trim check skips. Spaces
        // around names are dropped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                app.tap(tap.trim());
            }
        }
        // Intents handed to other apps are printed, since their screens cannot be shown here.
        for (android.content.Intent intent : app.sent) {
            System.out.println("Sent to another app: " + intent);
        }
        System.out.println("Screen: " + app.top().getLocalClassName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        app.screenshot(System.getProperty("shot", "target/screen.png"));
    }
}
