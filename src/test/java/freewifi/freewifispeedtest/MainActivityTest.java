/*
 * Checks MainActivity's navigation: each button tap followed by a Phone.run step puts the matching
 * fragment in the container, and while HomeFragment.isCheck is true the taps change nothing.
 */
package freewifi.freewifispeedtest;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import freewifi.freewifispeedtest.fragment.HistoryFragment;
import freewifi.freewifispeedtest.fragment.HomeFragment;
import freewifi.freewifispeedtest.fragment.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void noTestRunning() {
        // isCheck is static, so a true value left by the test would block navigation in later
        // tests in the process.
        HomeFragment.isCheck = false;
    }

    @Test
    public void opensOnHomeAndButtonsShowEachScreenButNotDuringASpeedTest() {
        MainActivity activity = Phone.start();
        assertTrue(shown(activity) instanceof HomeFragment);

        activity.findViewById(R.id.history).performClick();
        Phone.run(100);
        assertTrue(shown(activity) instanceof HistoryFragment);

        activity.findViewById(R.id.setting).performClick();
        Phone.run(100);
        assertTrue(shown(activity) instanceof SettingFragment);

        activity.findViewById(R.id.home).performClick();
        Phone.run(100);
        assertTrue(shown(activity) instanceof HomeFragment);

        // Set directly rather than by starting a real speed test.
        HomeFragment.isCheck = true;
        activity.findViewById(R.id.history).performClick();
        Phone.run(100);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    private static Fragment shown(MainActivity activity) {
        // Reads whatever fragment currently holds the container, after the commit has run.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
