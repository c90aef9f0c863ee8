package org.UN.PD.MobileApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.UN.PD.MobileApp.calendar.eventdetail.EventDetailActivity;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.screen.Activity_Home;
import org.UN.PD.MobileApp.utils.UtilMethods;
import unpd.stub.UNPDServer;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app on the host as the launcher does, against the stand-in server: taps views by id name
 * or by their text, follows the screens they start, and reads what the top screen shows.
 */
public class AppDriver {
    /**
     * Open screens, oldest first; the last one is top(). Screens the driver opened have their
     * controller in controllers.
     */
    public final List<Activity> screens = new ArrayList<Activity>();
    /** Intents handed to other apps (a viewer, an e-mail chooser, a store page), oldest first. */
    public final List<Intent> sent = new ArrayList<Intent>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** Starts the stand-in server, points the app at it and launches Home. */
    public static AppDriver launchHome() {
        // The port the server returns from start is the one the app is pointed at.
        System.setProperty("unpd.server", "http://127.0.0.1:" + UNPDServer.start(0));
        // Installed so that UtilMethods.isGooglePlayServiceAvailable answers true.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // Frames come at the display's pace, as on a device: Home lays its tiles out again after each layout.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // A fresh process: the app's statics would still hold the last test's screen and cache database.
        UtilMethods.mActivity = null;
        try {
            // databaseHandler is private, hence reflection; the next getDatabaseHandler builds a
            // new one.
            Field cache = UtilMethods.class.getDeclaredField("databaseHandler");
            cache.setAccessible(true);
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DataManager.sharedManager().activityStack.clear();
        // Robolectric cannot recreate an activity from its own onResume, so the day pager's one-off recreate is taken as done.
        EventDetailActivity.activityExist = false;
        AppDriver driver = new AppDriver();
        driver.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Home.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return driver.settle();
    }

    public Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** Lets posted work, delayed clicks and the server's answers arrive, then opens any screen started meanwhile. */
    public AppDriver settle() {
        // 30 rounds of 100 ms give three seconds of looper time per settle. The real sleep lets
        // the queue's threads and the server answer, which the looper clock alone does not move.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A drawn frame, as the display would make: scrolling pagers and sliding drawers move on in draw.
            View root = top().getWindow().getDecorView();
            Picture frame = new Picture();
            drawFrame(root, frame.beginRecording(Math.max(1, root.getWidth()), Math.max(1, root.getHeight())));
            frame.endRecording();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return this;
            }
            // Finished screens are torn down from the top. The one below comes back through
            // restart and resume, as on a device.
            while (screens.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> finished = controllers.remove(screens.remove(screens.size() - 1));
                if (finished != null) {
                    finished.pause().stop().destroy();
                }
                if (controllers.containsKey(top())) {
                    controllers.get(top()).restart().resume();
                }
            }
            Intent next = shadowOf(top()).getNextStartedActivity();
            // An intent naming a component opens one of the app's screens; any other is recorded
            // in sent.
            if (next != null && next.getComponent() != null) {
                open(next);
            } else if (next != null) {
                sent.add(next);
            }
        }
        return this;
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The current top is paused and stopped before the new screen is set up, in the order
            // the system uses.
            if (!screens.isEmpty() && controllers.containsKey(top())) {
                controllers.get(top()).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            screens.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Draws root as the display's frame at this moment would. The window never draws here, so its drawing
     * time is set to the clock's: the views' animations (a list's rows sliding in) move on with it.
     */
    private static void drawFrame(View root, Canvas canvas) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        root.draw(canvas);
    }

    /** Taps the view with this id name, or else the shown text that equals (or else holds) it: its own listener or its list row gets the tap. */
    public AppDriver tap(String target) {
        View root = top().getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog covers the screen, so it takes the tap.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        // "#N" names a view by the number the code gives it with setId.
        int id = target.matches("#\\d+") ? Integer.parseInt(target.substring(1))
                : top().getResources().getIdentifier(target, "id", top().getPackageName());
        // getIdentifier gives 0 for an unknown name, so the text lookups follow.
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            view = findText(root, target, true);
        }
        if (view == null) {
            view = findText(root, target, false);
        }
        if (view == null) {
            throw new AssertionError("Nothing to tap named " + target + " on " + top().getLocalClassName() + ": " + texts());
        }
        // Walks up from the found view: the first one with a listener is clicked, or else its list
        // row gets performItemClick. The walk stops at the decor view, whose parent is not a View.
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return settle();
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return settle();
            }
        }
        // With no listener and no list on the way, the nearest clickable ancestor is clicked, or
        // else the view itself.
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        (clickable.isClickable() ? clickable : view).performClick();
        return settle();
    }

    private static View findText(View view, String text, boolean exact) {
        // A hidden view and everything under it are skipped, as a finger can't reach them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : null;
        // Depth-first, so when a text shows twice the first in child order wins.
        if (shown != null && (exact ? text.contentEquals(shown) : shown.toString().contains(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the top screen shows, and those of a dialog over it. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        collect(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the top screen. */
    public void screenshot(String path) throws Exception {
        View root = top().getWindow().getDecorView();
        // At least 1 x 1, because createBitmap refuses a zero size before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        drawFrame(root, new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Taps target and returns the intent it hands to another app, waiting a while for a download before it. */
    public Intent tapForSent(String target) {
        int before = sent.size();
        tap(target);
        // Up to ten more settles, about 30 s of looper time, for a download that ends in the
        // intent.
        for (int i = 0; i < 10 && sent.size() == before; i++) {
            settle();
        }
        if (sent.size() == before) {
            throw new AssertionError("Nothing handed to another app after tapping " + target);
        }
        // The first intent sent after the tap, even if more followed.
        return sent.get(before);
    }

    /** The shown text under root that equals (or else holds) this one. */
    public static View find(View root, String text) {
        View view = findText(root, text, true);
        return view != null ? view : findText(root, text, false);
    }

    /** Copies the server's records (stubs/server/data) to a temporary folder and points the server at the copy. */
    public static Path copyRecords() throws IOException {
        Path records = Files.createTempDirectory("unpd-records");
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = records.resolve(from.relativize(f).toString());
                // Files.walk yields each folder before its files, so copying a folder entry
                // creates the directory first. The root maps to the temp folder, which already
                // exists and is skipped.
                if (!Files.exists(to)) {
                    Files.copy(f, to);
                }
            }
        }
        System.setProperty("unpd.server.data", records.toString());
        return records;
    }

    /** A copy of the server's records for each test: the server reads the copy while the test runs. */
    public static class Records extends ExternalResource {
        public Path path;

        @Override
        protected void before() throws IOException {
            path = copyRecords();
        }

        @Override
        protected void after() {
            System.clearProperty("unpd.server.data");
        }
    }

    /** Holds the four workers of the app's request queue until the latch opens: a request made meanwhile waits. */
    public static CountDownLatch holdQueue() {
        final CountDownLatch gate = new CountDownLatch(1);
        // Four, one per worker of the queue. run is overridden without calling super, so the URL
        // is never fetched.
        for (int i = 0; i < 4; i++) {
            OperationQueue.sharedQueue().addOperationToMultiExecutor(new HTTPOperation("http://hold", HTTPOperation.HTTP_GET, false, 0) {
                @Override
                public void run() {
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        return gate;
    }

    /**
     * The device loses its network (its connectivity says so and no server answers), then the send button is tapped
     * and the sending dialog cancelled: the failure comes while the prompt is open. Returns that prompt.
     */
    public AlertDialog cancelSendWithoutNetwork(String sendButton, String promptText) throws IOException {
        // The port is bound, then closed, so nothing listens on it and requests fail at once
        // instead of waiting.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("unpd.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        shadowOf((ConnectivityManager) UtilMethods.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlertDialog prompt;
        // The four workers of the queue are held, so the send waits until the prompt is open.
        CountDownLatch gate = holdQueue();
        try {
            tap(sendButton);
            // Cancels the sending dialog that the tap opened.
            ShadowDialog.getLatestDialog().cancel();
            settle();
            assertTrue(texts().contains(promptText));
            prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        } finally {
            // Opened even when an assertion fails, so the held workers don't stay blocked.
            gate.countDown();
        }
        settle();
        assertTrue(texts().contains("No network connection"));
        tap("OK");
        return prompt;
    }

    /**
     * A finger pulling the page down. Robolectric never draws the spinner, so the end of its move into place,
     * which starts the refresh, is delivered here.
     */
    public static void pullDown(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Ten moves of 80 px, 800 px down in all, released at 810.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 810, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // onAnimationEnd is protected in View, hence reflection. The spinner is matched by its
        // simple name because its class is not public.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }
}
