/*
 * Test helper that drives the shadow ConnectivityManager and the main looper for all the app
 * tests. connect and offline rewrite the active and per-type network entries, and run, runUntil
 * and step advance the app's clock in 100 ms steps with a short real sleep each, so looper tasks
 * and background threads both make progress.
 */
package freewifi.freewifispeedtest;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone's part in the tests: its network, the app's start and the passing of time.
 */
class Phone {

    static MainActivity start() {
        // Creates, starts, resumes and shows MainActivity, so its first fragment is already in
        // place.
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Connects through one transport (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE); the other is down.
     */
    static void connect(int type, int subType, String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extraInfo);
        // Any type but Wi-Fi, Ethernet included, makes Wi-Fi the other one, so mobile then keeps
        // its earlier entry.
        int other = type == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(connectivity()).setActiveNetworkInfo(info);
        shadowOf(connectivity()).setNetworkInfo(type, info);
        shadowOf(connectivity()).setNetworkInfo(other, down(other));
    }

    static void offline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down(ConnectivityManager.TYPE_WIFI));
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down(ConnectivityManager.TYPE_MOBILE));
    }

    /**
     * Lets the app run for the given time of its clock, with real pauses for background work.
     */
    static void run(long millis) {
        // Time is rounded up to whole steps: run(100) is one step, run(150) two.
        for (long t = 0; t < millis; t += 100)
            step();
    }

    /**
     * Runs the app until the condition holds, for at most a minute of its clock.
     */
    static void runUntil(BooleanSupplier condition) {
        // 600 steps of 100 ms make the minute; if the condition never holds it returns without
        // failing, leaving the check to the caller.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            step();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int iconOf(View view) {
        // The resource id the ImageView's drawable was loaded from, compared with R.drawable
        // values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real sleep gives the local server and other threads time, since the looper clock
            // alone does not move them.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    private static NetworkInfo down(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED);
    }
}
