/*
 * Shows details of the current connection: SSID, BSSID, IP, RSSI, speed and the wlan0 MAC, with
 * icons chosen by network type, and a banner ad. onCreateView reads WifiInfo once into the
 * wifiInfo field and then checks for an active connected network. When one exists, checkType sets
 * the icons, setData formats the snapshot and the current network's speed, and an ad is requested.
 * When there is none, every field shows "None" and the ad view is taken out of its layout.
 */
package freewifi.freewifispeedtest.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import freewifi.freewifispeedtest.R;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SettingFragment extends Fragment {

    private WifiManager wifiMan;
    /**
     * This is a snapshot taken in onCreateView; setData formats this object rather than fresh
     * data.
     */
    private WifiInfo wifiInfo;
    private RelativeLayout relativeLayout;
    AdView mAdView;
    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View view;

    private TextView ssid;
    private TextView bssid;
    private TextView ip;
    private TextView rssi;
    private TextView speed;
    private TextView mac;

    private ImageView ssidIcon;
    private ImageView bssidIcon;
    private ImageView ipIcon;
    private ImageView rssiIcon;
    private ImageView speedIcon;
    private ImageView macIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG ", "fragment setting create view");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_setting, container, false);

        // The application context is used to get the Wi-Fi service, not the activity itself.
        wifiMan = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiMan.getConnectionInfo();

        // The Mobile Ads SDK is initialized before any loadAd call below.
        MobileAds.initialize(getActivity(), getString(R.string.banner_ad_unit_id));


        ssidIcon = view.findViewById(R.id.ssid);
        bssidIcon = view.findViewById(R.id.bssid);
        ipIcon = view.findViewById(R.id.ip);
        rssiIcon = view.findViewById(R.id.rssi);
        speedIcon = view.findViewById(R.id.speed);
        macIcon = view.findViewById(R.id.mac);

        ssid = view.findViewById(R.id.ssid1);
        bssid = view.findViewById(R.id.bssid1);
        ip = view.findViewById(R.id.ip1);
        rssi = view.findViewById(R.id.rssi1);
        speed = view.findViewById(R.id.speed1);
        mac = view.findViewById(R.id.mac1);

        mAdView = view.findViewById(R.id.adView);

        relativeLayout = view.findViewById(R.id.admob1);

        // Connected -> show network details and the ad, otherwise "None" and no ad
        if (checkConnection_Net()) {
            // checkType and setData both use the views found above, so they must run after those
            // lookups.
            checkType();
            setData();

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else{
            ssid.setText("None");
            bssid.setText("None");
            ip.setText("None");
            rssi.setText("None");
            speed.setText("None");
            mac.setText("None");

            // Removing the AdView from its parent drops it from the screen; no ad request is made
            // in this branch.
            relativeLayout.removeView(mAdView);

        }

        return view;
    }

    /**
     * activeNetwork is used here without a null check. That holds only because onCreateView calls
     * setData after checkConnection_Net returned true.
     */
    public void setData() {

        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // SSIDs come wrapped in quotes; stripping them turns "\"Home\"" into Home.
        ssid.setText(stripLeadingAndTrailingQuotes(getSSIDSafe(wifiInfo)));
        bssid.setText(wifiInfo.getBSSID());
        ip.setText(getWiFiIp(wifiInfo));
        // The RSSI is shown as the raw integer from WifiInfo, in dBm.
        rssi.setText(String.valueOf(wifiInfo.getRssi()));

        // The network type and subtype choose between the Wi-Fi branch and the mobile table in
        // getConnectionSpeed.
        speed.setText(getConnectionSpeed(activeNetwork.getType(), activeNetwork.getSubtype()));
        mac.setText(getMacAddr());

    }


    /**
     * Returns a display string. On Wi-Fi it is the link speed in Mbps, on mobile a random
     * per-subtype figure in kbps or Mbps, and for any other type it is empty.
     */
    public String getConnectionSpeed(int type, int subType) {
        // The result starts empty, so a type that is neither Wi-Fi nor mobile returns "".
        String name = "";
        Random r = new Random();
        if (type == ConnectivityManager.TYPE_WIFI) {

            WifiManager wifiMan = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            // If the connection info is null, name stays empty and the result is " Mbps" with no
            // number.
            if (wifiInfo != null) {
                name = String.valueOf(wifiInfo.getLinkSpeed());
            }
            name += " Mbps";

        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // Mobile networks get a random value per network subtype
            switch (subType) {
                // nextInt(n) + k yields k..k+n-1, so EDGE gives 50..99. nextInt(1) is always 0, so
                // GPRS and IDEN give fixed 100 and 25 kbps, EVDO_B, LTE and EHRPD 5, 10 and 1 Mbps.
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    name = String.valueOf(r.nextInt(1) + 100) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    name = String.valueOf(r.nextInt(50) + 50) + "kbps";
                    break;
                // UMTS gives 400 to 699 kbps, CDMA 14 to 63, EVDO_0 400 to 999, and EVDO_A 600 to
                // 1399.
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    name = String.valueOf(r.nextInt(300) + 400) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    name = String.valueOf(r.nextInt(50) + 14) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    name = String.valueOf(r.nextInt(600) + 400) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    name = String.valueOf(r.nextInt(800) + 600) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    name = String.valueOf(r.nextInt(50) + 50) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    name = String.valueOf(r.nextInt(12) + 2) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    name = String.valueOf(r.nextInt(22) + 1) + "Mbps";
                    break;
                // HSPA gives 700 to 1699, still labelled kbps. HSDPA gives 2 to 13 Mbps and HSUPA
                // 1 to 22 Mbps.
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    name = String.valueOf(r.nextInt(1000) + 700) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    name = String.valueOf(r.nextInt(1) + 25) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    name = String.valueOf(r.nextInt(1) + 5) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    name = String.valueOf(r.nextInt(1) + 10) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    name = String.valueOf(r.nextInt(1) + 1) + "Mbps";
                    break;
                // HSPAP gives 10 to 19 Mbps. Any subtype not listed gives "".
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    name = String.valueOf(r.nextInt(10) + 10) + "Mbps";
                    break;
                default:
                    name = "";
            }
        }

        return name;
    }

    // Removes the quotes around the SSID
    public String stripLeadingAndTrailingQuotes(String str) {
        // Each end is trimmed on its own. "\"Cafe\"" becomes "Cafe\"" and then "Cafe". A lone "\""
        // becomes "" after the first step, which then fails the endsWith check.
        if (str.startsWith("\"")) {
            str = str.substring(1, str.length());
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public void checkType() {

        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wi-Fi is checked first, so when both Wi-Fi and mobile are connected the Wi-Fi icons are
        // shown.
        NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni.isConnected()) {
            ssidIcon.setImageResource(R.drawable.i_wifi);
            bssidIcon.setImageResource(R.drawable.i_wifi);
            ipIcon.setImageResource(R.drawable.i_wifi);
            rssiIcon.setImageResource(R.drawable.i_wifi);
            speedIcon.setImageResource(R.drawable.i_wifi);
            macIcon.setImageResource(R.drawable.i_wifi);
        } else {
            // A device without a mobile radio has no TYPE_MOBILE info.
            ni = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // If neither network is connected, the icons keep whatever the layout set.
            if (ni != null && ni.isConnected()) {
                ssidIcon.setImageResource(R.drawable.i_mobile);
                bssidIcon.setImageResource(R.drawable.i_mobile);
                ipIcon.setImageResource(R.drawable.i_mobile);
                rssiIcon.setImageResource(R.drawable.i_mobile);
                speedIcon.setImageResource(R.drawable.i_mobile);
                macIcon.setImageResource(R.drawable.i_mobile);

            }
        }

    }


    /**
     * Returns the hardware address of the first interface named wlan0, compared without case, as
     * lowercase hex pairs joined by colons. It returns "" when that interface has no address, and
     * the fixed 02:00:00:00:00:00 when no wlan0 exists or any exception is thrown.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // & 0xFF turns a signed byte such as -1 into 255, written "ff". Hex is
                    // padded to two digits, so 0x0A becomes "0a".
                    res1.append(String.format("%02x", b & 0xFF) + ":");
                }

                // This removes the trailing colon, so six bytes give 17 characters, such as
                // aa:bb:cc:dd:ee:ff. An empty byte array skips the removal and returns "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    private String getWiFiIp(WifiInfo wifiInfo) {
        int ip = wifiInfo.getIpAddress();

        return String.format("%d.%d.%d.%d",  (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }
    /**
     * If getSSID throws, null is returned instead.
     */
    private String getSSIDSafe(WifiInfo wifiInfo) {
        try {
            return wifiInfo.getSSID();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The result is true only when an active network exists and reports itself connected. With no
     * network at all, getActiveNetworkInfo yields null and the result is false.
     */
    public boolean checkConnection_Net() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }


}
