/*
 * Robolectric tests of the Home screen against a local SpeedServer, whose address the class setup
 * puts in the pinghost, urldownload and urlupload properties. Tests set the network through Phone,
 * start MainActivity and advance time with Phone.run or Phone.runUntil. The speed-test tests hold
 * AsyncTask work in a PausedExecutorService so they choose when it runs relative to the screen's
 * animations.
 */
package freewifi.freewifispeedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;
import freewifi.freewifispeedtest.fragment.HomeFragment;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.List;

import speedserver.SpeedServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * 20480 is 20 × 1024, so the page arrives at 20 on the app's characters-per-second / 1024
     * scale, and the page of twice that takes about two seconds.
     */
    private static final int CHARS_PER_SECOND = 20480;
    private static HttpServer server;

    @BeforeClass
    public static void pointTheSpeedTestAtThisMachine() throws Exception {
        server = SpeedServer.start(0, 2 * CHARS_PER_SECOND, CHARS_PER_SECOND);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("pinghost", "127.0.0.1");
        System.setProperty("urldownload", url);
        // Upload and download can share one URL because SpeedServer answers GET with the paced
        // page and POST with a byte count.
        System.setProperty("urlupload", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void statusFollowsTheConnectionEverySecond() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        Phone.connect(ConnectivityManager.TYPE_WIFI, 0, "\"Home\"");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        WaveLoadingView wave = activity.findViewById(R.id.waveLoadingView);
        assertEquals(R.drawable.i_wifi, Phone.iconOf(activity.findViewById(R.id.type)));
        assertEquals("Wi-Fi", Phone.text(activity, R.id.name_type));
        // The Wi-Fi link speed of 72 appears with a space before Mbps, under a Speed line.
        assertEquals("Speed\n72 Mbps", wave.getBottomTitle());
        // No SSID is set on the WifiInfo here, so the centre title Home matches the network's
        // quoted extra info without its quotes.
        assertEquals("Home", wave.getCenterTitle());
        assertButtons(activity, View.VISIBLE);
        assertEquals("Ad", Phone.text(activity, R.id.adView));
        assertEquals("Ad", Phone.text(activity, R.id.adView1));

        // Leaving the app and coming back keeps the status polled.
        app.pause().resume();
        Phone.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "internet");
        // Ten 100 ms steps cover one second of the app's clock, enough for the next status poll.
        Phone.run(1000);
        assertEquals(R.drawable.i_mobile, Phone.iconOf(activity.findViewById(R.id.type)));
        assertEquals("Mobile", Phone.text(activity, R.id.name_type));
        // EDGE is expected as a two-digit kbps figure from 50 to 99, with no space.
        assertTrue(wave.getBottomTitle(), wave.getBottomTitle().matches("Speed\n(5|6|7|8|9)\\dkbps"));
        assertEquals("internet", wave.getCenterTitle());
        Phone.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "internet");
        Phone.run(1000);
        assertEquals("Speed\n10Mbps", wave.getBottomTitle());

        Phone.offline();
        Phone.run(1000);
        assertEquals(R.drawable.not_found, Phone.iconOf(activity.findViewById(R.id.type)));
        assertEquals("None", Phone.text(activity, R.id.name_type));
        // Offline, the three result fields show -- -- and the buttons are hidden so no test can
        // start.
        for (int id : new int[]{R.id.result_ping, R.id.result_upload, R.id.result_download})
            assertEquals("-- --", Phone.text(activity, id));
        assertEquals("No connection", wave.getCenterTitle());
        assertButtons(activity, View.INVISIBLE);
    }

    @Test
    public void speedTestShowsAndSavesPingUploadAndDownloadEachTime() throws Exception {
        Phone.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "internet");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        MySQLiteHelper db = MySQLiteHelper.newInstance(activity);
        int before = db.getAllHistories().size();
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now waits in this executor until runAll, so nothing reaches the server
        // before the test says so.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The first test in the process shows the finding-server shimmer, a second one does not.
        Field shimmerShown = HomeFragment.class.getDeclaredField("isFindServer");
        shimmerShown.setAccessible(true);
        shimmerShown.setBoolean(null, false);
        // Two runs check both the shimmer and no-shimmer paths and that each run saves exactly one
        // more row.
        for (int run = 1; run <= 2; run++) {
            // Cleared so the toast read below is from this run.
            ShadowToast.reset();
            activity.findViewById(R.id.begin).performClick();
            assertEquals("Thank you! Testing your connection…", ShadowToast.getTextOfLatestToast());
            assertButtons(activity, View.INVISIBLE);
            // The first test's work ends before the wave has faded out, the second's after.
            if (run == 2)
                Phone.run(1000);
            // Runs the queued background work, which talks to the local server in real time.
            background.runAll();
            // Leaving the app and coming back mid-sequence lets the sequence go on.
            Phone.runUntil(() -> activity.findViewById(R.id.image_dynamic).getVisibility() == View.VISIBLE);
            app.pause().resume();
            // Waits at most 600 steps for isCheck to clear, which marks the end of the test
            // sequence.
            Phone.runUntil(() -> !HomeFragment.isCheck);

            assertEquals("Like the result? Rate the app!", ShadowToast.getTextOfLatestToast());
            assertButtons(activity, View.VISIBLE);
            String ping = Phone.text(activity, R.id.result_ping);
            String upload = Phone.text(activity, R.id.result_upload);
            String download = Phone.text(activity, R.id.result_download);
            assertTrue(ping, ping.matches("\\d+\\.\\d+ ms"));
            // Upload may come in Kbps or Mbps, both with one decimal; download is always in Mbps
            // in this setup.
            assertTrue(upload, upload.matches("\\d+\\.\\d (Kbps|Mbps)"));
            assertTrue(download, download.matches("\\d+\\.\\d Mbps"));
            // The page comes at 20 "Mbps" (characters per second / 1024): the figure can't be faster.
            double mbps = Double.parseDouble(download.split(" ")[0]);
            // The page of 40960 characters needs at least two seconds at that pace; a figure of 5
            // or below would mean eight seconds or more.
            assertTrue(download, mbps > 5 && mbps <= 20);

            List<History> histories = db.getAllHistories();
            assertEquals(before + run, histories.size());
            // The newest row is expected last in getAllHistories, while the History screen lists
            // it first.
            History saved = histories.get(histories.size() - 1);
            assertEquals("mobile", saved.getType());
            // The stored ping lacks only the ms, so it keeps the space; upload and download drop
            // their units.
            assertEquals(ping, saved.getPing() + "ms");
            assertEquals(upload.split(" ")[0], saved.getUpload());
            assertEquals(download.split(" ")[0], saved.getDownload());
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = Phone.start();
        activity.findViewById(R.id.rating).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is built on the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=freewifi.freewifispeedtest", intent.getDataString());
    }

    @Test
    public void offlineStartAndRateOnlySayNoConnection() {
        MainActivity activity = Phone.start();
        MySQLiteHelper db = MySQLiteHelper.newInstance(activity);
        int before = db.getAllHistories().size();
        Phone.offline();
        for (int id : new int[]{R.id.begin, R.id.rating}) {
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            // Both buttons answer only with this toast when offline.
            assertEquals("No Connection !", ShadowToast.getTextOfLatestToast());
        }
        // Gives any started work a second to show in isCheck, a started activity or a new row.
        Phone.run(1000);
        assertFalse(HomeFragment.isCheck);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(before, db.getAllHistories().size());
    }

    @Test
    public void networkLostBeforeTheWorkBeginsStillEndsTheTest() {
        Phone.connect(ConnectivityManager.TYPE_WIFI, 0, "\"Home\"");
        MainActivity activity = Phone.start();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.begin).performClick();
        // The network drops after the tap but before the background work runs.
        Phone.offline();
        background.runAll();
        Phone.runUntil(() -> !HomeFragment.isCheck);
        assertFalse(HomeFragment.isCheck);
        // The sequence still ends, and the buttons stay hidden because the phone is now offline.
        assertButtons(activity, View.INVISIBLE);
    }

    private static void assertButtons(MainActivity activity, int visibility) {
        assertEquals(visibility, activity.findViewById(R.id.begin).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.rating).getVisibility());
    }
}
