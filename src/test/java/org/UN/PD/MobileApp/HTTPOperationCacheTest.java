package org.UN.PD.MobileApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.UN.PD.MobileApp.calendar.caching.RequestObject;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unpd.stub.UNPDServer;

/** H5: HTTPOperation's offline cache, as the list screens use it (a day's expiry, no cache on pull-to-refresh). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HTTPOperationCacheTest {
    private static final String BULLETINS = "https://www.un.org/Depts/ptd/unpd-ws/bulletin/getBulletinElementMetaData";
    /**
     * One day in seconds: entries age and expire in seconds.
     */
    private static final double DAY = 86400.0;

    @Test
    public void freshEntriesServedOfflineExpiredRefetchedElseStalePullToRefreshBypasses() throws Exception {
        AppDriver.launchHome();
        // The first fetch goes to the server and stores a fresh cache entry that the offline
        // checks rely on.
        String live = fetch(true);
        assertTrue(live.contains("Vendor registration moves to the new portal"));

        // Starting and then stopping the server leaves it down while its port is kept for the
        // restart.
        int port = UNPDServer.start(0);
        UNPDServer.stop();
        try {
            // The fresh entry is served from the cache while the server is down.
            assertEquals(live, fetch(true));          // fresh: served without the network
            assertNull(fetch(false));                 // pull-to-refresh asks the network only
            // Stored 172800 s ago with an 86400 s expiry, this entry is a day past expiry.
            cache("stale copy", 2 * DAY);
            assertEquals("stale copy", fetch(true));  // expired and the fetch fails: the stale copy
        } finally {
            // The server restarts on the same port, so the request URL, and with it the cache key,
            // stays the same.
            UNPDServer.start(port);
        }
        assertEquals(live, fetch(true));              // expired: fetched again, and kept as fresh
        // assertSame: the stored expiry must be the constant itself, not an equal copy.
        assertSame(Constants.DATABASE_HANDLER_EXPIRY_NOT_EXPIRED, entry().get(Constants.DATABASE_HANDLER_EXPIRY));
        // Age 0 makes the entry fresh, so only pull-to-refresh can replace it.
        cache("old copy", 0);
        assertEquals(live, fetch(false));             // pull-to-refresh skips a fresh entry and replaces it
        assertEquals(live, new String(entry().get(Constants.DATABASE_HANDLER_DATA), StandardCharsets.UTF_8));
    }

    @Test
    public void serverErrorIsAFailureThatKeepsNoEntryAndServesTheStaleCopy() throws Exception {
        AppDriver.launchHome();
        // Port 0 binds a free port, and the server answers every path with 500.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] page = "<html>Internal Server Error</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        failing.start();
        String server = System.getProperty("unpd.server");
        // The app's requests go to this server until the finally block restores the old address.
        System.setProperty("unpd.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            assertNull(fetch(true));                  // the error page is no data
            assertNull(entry());                      // and is not kept as a fresh answer
            cache("stale copy", 2 * DAY);
            assertEquals("stale copy", fetch(true));  // expired and the server fails: the stale copy
        } finally {
            System.setProperty("unpd.server", server);
            failing.stop(0);
        }
    }

    /** Stores an entry for the bulletin list, made that many seconds ago. */
    private static void cache(String data, double age) {
        // A stored entry's creation time is now minus the age, and it expires after DAY.
        UtilMethods.getDatabaseHandler().addRequestObject(new RequestObject(key(), data.getBytes(StandardCharsets.UTF_8),
                UtilMethods.getCurrentDateInSeconds() - age, DAY));
    }

    private static HashMap<String, byte[]> entry() {
        return UtilMethods.getDatabaseHandler().getCachedData(key());
    }

    /** The request's URL as sent (to the stand-in server), which keys the cache. */
    private static String key() {
        // The cache key is the URL this operation sends, built the same way as the fetched
        // request.
        return new HTTPOperation(BULLETINS, HTTPOperation.HTTP_GET, true, DAY).getUrl();
    }

    /** Runs the bulletin list's request on the app's queue; the data delivered, or null on failure. */
    private static String fetch(boolean takeFromCache) throws InterruptedException {
        // A one-slot array lets the anonymous listener hand back the result. It stays null when
        // downloadFailed is called.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        HTTPOperation operation = new HTTPOperation(BULLETINS, HTTPOperation.HTTP_GET, takeFromCache, DAY);
        operation.setListener(new HTTPOperationListener() {
            @Override
            public void downloadFinished(byte[] data, HTTPOperation operation) {
                result[0] = new String(data, StandardCharsets.UTF_8);
                done.countDown();
            }

            @Override
            public void downloadFailed(HTTPOperation operation) {
                done.countDown();
            }
        });
        OperationQueue.sharedQueue().addOperationToMultiExecutor(operation);
        // Either callback counts the latch down. The 20 s bound fails the test instead of hanging
        // it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }
}
