/*
 * Robolectric tests of the History and Setting screens. Each test first sets what the screen
 * reads, either rows written through MySQLiteHelper or shadow Wi-Fi and connectivity state set
 * through Phone. It then taps the screen's button and runs one Phone.run step so the fragment
 * transaction commits before the views are read.
 */
package freewifi.freewifispeedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class HistorySettingTest {

    @Test
    public void historyShowsNewestFirstAndDeletesOnlyAfterOk() {
        MainActivity activity = Phone.start();
        MySQLiteHelper db = MySQLiteHelper.newInstance(activity);
        // Clears any earlier rows so the table and the database hold exactly the two rows added
        // below.
        db.deleteHistory();
        db.addHistory(new History("wifi", "Mar 5 -9:07", "10.0 ", "1.5", "3.0"));
        // The row added second is expected in table row 0, so the later entry is listed first.
        db.addHistory(new History("mobile", "Mar 6 -10:30", "20.0 ", "250.5", "1.2"));
        activity.findViewById(R.id.history).performClick();
        Phone.run(100);
        TableLayout table = activity.findViewById(R.id.table);
        View delete = activity.findViewById(R.id.delete);
        assertEquals(2, table.getChildCount());
        // Checks the icon, then date, ping, upload and download in child order.
        assertRow(table, 0, R.drawable.i_mobile, "Mar 6 -10:30", "20.0 ", "250.5", "1.2");
        assertRow(table, 1, R.drawable.i_wifi, "Mar 5 -9:07", "10.0 ", "1.5", "3.0");
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all saved results?", shadowOf(dialog).getMessage().toString());
        // Cancel leaves both the table and the saved rows untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.run(100);
        assertEquals(2, table.getChildCount());
        assertEquals(2, db.getAllHistories().size());

        delete.performClick();
        // OK empties both, and the delete button becomes INVISIBLE rather than GONE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        assertEquals(0, table.getChildCount());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(0, db.getAllHistories().size());
    }

    @Test
    public void settingShowsTheWifiDetails() throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("Home");
        shadowOf(wifiInfo).setBSSID("12:34:56:78:9a:bc");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.0.1"));
        shadowOf(wifiInfo).setRssi(-55);
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        // The network's extra info is quoted, while ssid1 is expected unquoted.
        Phone.connect(ConnectivityManager.TYPE_WIFI, 0, "\"Home\"");
        MainActivity activity = openSetting();
        assertEquals("Home", Phone.text(activity, R.id.ssid1));
        assertEquals("12:34:56:78:9a:bc", Phone.text(activity, R.id.bssid1));
        assertEquals("192.168.0.1", Phone.text(activity, R.id.ip1));
        assertEquals("-55", Phone.text(activity, R.id.rssi1));
        // Wi-Fi speed shows a space before the unit; the mobile figures below have none.
        assertEquals("72 Mbps", Phone.text(activity, R.id.speed1));
        // No MAC is set here, so only its shape is checked: six colon-separated groups of one or
        // two hex digits.
        assertTrue(Phone.text(activity, R.id.mac1).matches("([0-9a-f]{1,2}:){5}[0-9a-f]{1,2}"));
        assertIcons(activity, R.drawable.i_wifi);
        assertSame(activity.findViewById(R.id.admob1), activity.findViewById(R.id.adView).getParent());
        assertEquals("Ad", Phone.text(activity, R.id.adView));
    }

    @Test
    public void settingOnMobileShowsMobileIcons() {
        Phone.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "internet");
        MainActivity activity = openSetting();
        assertIcons(activity, R.drawable.i_mobile);
        // EDGE gives a whole number of kbps with no space; the exact figure is not fixed here.
        assertTrue(Phone.text(activity, R.id.speed1).matches("\\d+kbps"));
        Phone.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "internet");
        // MainActivity builds a new SettingFragment on each tap, so tapping Setting again makes
        // the screen read the LTE state just set.
        activity.findViewById(R.id.setting).performClick();
        Phone.run(100);
        assertEquals("10Mbps", Phone.text(activity, R.id.speed1));
    }

    @Test
    public void settingThroughAnotherNetworkOnADeviceWithoutMobileRadio() {
        Phone.connect(ConnectivityManager.TYPE_ETHERNET, 0, null);
        // Phone.connect with Ethernet marks only Wi-Fi down, so the mobile entry is removed here
        // by hand; the speed is then expected empty, not None.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MainActivity activity = openSetting();
        assertEquals("", Phone.text(activity, R.id.speed1));
    }

    @Test
    public void settingOfflineShowsNoneAndNoAd() {
        Phone.offline();
        MainActivity activity = openSetting();
        for (int id : new int[]{R.id.ssid1, R.id.bssid1, R.id.ip1, R.id.rssi1, R.id.speed1, R.id.mac1})
            assertEquals("None", Phone.text(activity, id));
        // Offline, no ad view is put into admob1 at all.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob1)).getChildCount());
    }

    private static MainActivity openSetting() {
        MainActivity activity = Phone.start();
        activity.findViewById(R.id.setting).performClick();
        Phone.run(100);
        return activity;
    }

    private static void assertIcons(MainActivity activity, int icon) {
        // The icon views' ids lack the 1 suffix that the matching text views carry.
        for (int id : new int[]{R.id.ssid, R.id.bssid, R.id.ip, R.id.rssi, R.id.speed, R.id.mac})
            assertEquals(icon, Phone.iconOf(activity.findViewById(id)));
    }

    private static void assertRow(TableLayout table, int index, int icon, String... texts) {
        ViewGroup row = (ViewGroup) table.getChildAt(index);
        // Child 0 of a row is a container holding the icon, and the texts follow from child 1, so
        // texts[i] is child i + 1.
        assertEquals(icon, Phone.iconOf(((ViewGroup) row.getChildAt(0)).getChildAt(0)));
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], ((TextView) row.getChildAt(i + 1)).getText().toString());
    }
}
