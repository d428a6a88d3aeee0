/*
 * Runs the home screen of a network speed test: a one-second poll shows the network name, type and
 * a speed estimate, and the start button runs one test. A LoadApplication task pings, downloads
 * and uploads off the main thread and keeps the results in fields. The UI fades the wave view out,
 * shows a shimmer on the first test only, then animates circleProgress through three targets while
 * sequenceProcess, polled every mInterval, reveals ping, upload and download as each target is
 * reached. onPostExecute saves a History row and starts that sequence; getSpeedDownload must run
 * before getSpeedUpload, which clamps to speedDownload.
 */
package freewifi.freewifispeedtest.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.R;
import freewifi.freewifispeedtest.config;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;
import freewifi.freewifispeedtest.Util.ToastHelper;
import freewifi.freewifispeedtest.Util.UtilClass;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends Fragment {
    //views
    Button start;
    Button rating;
    TextView ping;
    /**
     * True from a start click until the last result stage has faded out; onResume uses it to pick
     * which poll to restart. Being static, it is shared by every instance of this fragment.
     */
    public static boolean isCheck;
    WaveLoadingView mWaveLoadingView;
    CircleProgress circleProgress;
    ShimmerTextView finding_server;
    /**
     * Set true when the first shimmer fade-out ends and never reset here; being static, it makes
     * every later test in the process skip the shimmer and go straight to the blinking circle.
     */
    static boolean isFindServer;
    ImageView type;
    TextView type_name;
    ImageView image_dynamic;
    TextView result_download;
    TextView result_upload;
    TextView result_ping;
    ObjectAnimator progressAnimator;
    TextView download;
    TextView upload;
    MySQLiteHelper db;
    /**
     * Network type last found by checkType and saved with each History row; it stays null until
     * checkType has seen a connected Wi-Fi or mobile network or has failed.
     */
    private String type_connection;
    RelativeLayout relativeLayout;

    private AdRequest adRequest;
    private AdRequest adRequest1;


    //object
    long endTime;
    long startTime;
    Shimmer shimmer;
    RelativeLayout.LayoutParams new_layout;
    /**
     * The current test task; sequenceProcess reads its download_M and upload_M, and the wave
     * fade-out checks its status.
     */
    LoadApplication loadApplication;
    /**
     * Ping time text written by getPing on the background thread, for example "10.0 " for a 10.0
     * ms reply; it keeps its last value when a reply cannot be parsed.
     */
    String pingfind;
    String result;
    /**
     * Download rate in characters per second from getSpeedDownload, used by getSpeedUpload as its
     * ceiling; it is 65536 when the download figure is capped at 64 Mbps.
     */
    private double speedDownload;
    /**
     * Wave view height, read after its fade-out, that getLayout uses for both sides of the circle.
     */
    int position_height;
    View view;
    //loading
    int progressTarget;
    /**
     * Result stage: 0 shows ping, 1 shows upload, 2 or more shows download and restores the idle
     * screen.
     */
    int sequence = 0;
    /**
     * Delay in milliseconds between runs of both mStatusChecker and sequenceProcess; onCreateView
     * sets it to 1000.
     */
    private long mInterval;
    /**
     * Main-thread handler that both repeating runnables post themselves to.
     */
    private Handler mHandler;

    AdView mAdView;
    AdView mAdView1;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("DEBUG ","fragment home create view");
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // These are reset each time the view is built, so a recreated view starts with an empty
        // ping and a one-second poll.
        endTime = 0;
        startTime = 0;
        mInterval = 1000;
        position_height = 0;
        pingfind = "";

        MobileAds.initialize(getActivity(), getString(R.string.banner_ad_unit_id));

        start = view.findViewById(R.id.begin);
        start.setOnClickListener(start_click);

        rating = view.findViewById(R.id.rating);
        rating.setOnClickListener(rating_click);

        mWaveLoadingView = view.findViewById(R.id.waveLoadingView);
        // The wave animates while idle; start_click cancels it and the final result stage starts
        // it again.
        mWaveLoadingView.startAnimation();

        circleProgress = view.findViewById(R.id.circle_progress);
        ping = view.findViewById(R.id.ping);
        finding_server = view.findViewById(R.id.shimmer_tv);
        type = view.findViewById(R.id.type);
        image_dynamic = view.findViewById(R.id.image_dynamic);
        result_download = view.findViewById(R.id.result_download);
        result_upload = view.findViewById(R.id.result_upload);
        type_name = view.findViewById(R.id.name_type);
        result_ping = view.findViewById(R.id.result_ping);
        download = view.findViewById(R.id.download);
        upload = view.findViewById(R.id.upload);
        relativeLayout= view.findViewById(R.id.animation_view);
        db = MySQLiteHelper.newInstance(getContext());

        // Find View ads
        mAdView= view.findViewById(R.id.adView);
        mAdView1 = view.findViewById(R.id.adView1);

        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);

        // The handler must exist before mStatusChecker runs, because its finally block posts the
        // next run; calling run here does the first check at once rather than after a delay.
        mHandler = new Handler();
        mStatusChecker.run();
        return view;
    }


    /**
     * Refreshes connection state and type, then schedules itself again after mInterval. The repost
     * is in finally so a thrown check does not end the poll; start_click and onPause remove it,
     * and onResume or the last result stage restart it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                checkConnection();
                checkType();

            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * Starts a test only with a connected network. Both buttons are hidden and the status poll is
     * stopped so checkConnection cannot show them again mid-test; the stage counter is reset
     * before the wave fades out and LoadApplication starts.
     */
    private View.OnClickListener start_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkConnection_Net()) {
                ToastHelper.newInstance(getContext()).show(R.string.thank);
                start.setVisibility(View.INVISIBLE);
                rating.setVisibility(View.INVISIBLE);
                mHandler.removeCallbacks(mStatusChecker);
                sequence = 0;
                isCheck = true;
                // The fade's end listener reads loadApplication, which is assigned below; the end
                // is delivered on the main thread after this handler returns, so the field is set
                // by then.
                mWaveLoadingView.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mWaveLoadingView.setVisibility(View.INVISIBLE);
                        mWaveLoadingView.setAlpha(1);
                        mWaveLoadingView.cancelAnimation();
                        mWaveLoadingView.clearAnimation();
                        // First test in the process: show the shimmer while the task runs. Later
                        // tests: show the circle at 0 and blink it until cancelFindServer stops
                        // the blink.
                        if (!isFindServer) {
                            findServer();
                            // Work that ended before this fade found no shimmer to cancel then.
                            if (loadApplication.getStatus() == AsyncTask.Status.FINISHED)
                                cancelFindServer();
                        } else {
                            circleProgress.setVisibility(View.VISIBLE);
                            circleProgress.setProgress(0);
                            blinkObject(circleProgress);
                        }
                        // Read after the fade so getLayout can size the circle to the space the
                        // wave view held; getLayout keeps the first size it builds.
                        position_height = mWaveLoadingView.getHeight();

                    }
                });
                // A new task is made for each test, since an AsyncTask instance can be executed
                // only once.
                loadApplication = new LoadApplication();
                loadApplication.execute();

            } else
                Toast.makeText(getContext().getApplicationContext(), "No Connection !", Toast.LENGTH_LONG).show();

        }
    };
    /**
     * Opens this app's store page, built from the package name, only when a network is connected.
     */
    private View.OnClickListener rating_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkConnection_Net()) {
                launchMarket(getContext(),"https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            } else
                Toast.makeText(getContext().getApplicationContext(), "No Connection !", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shows the searching text and shimmers it; the Shimmer is created once with four repeats of
     * 2000 ms after a 1000 ms delay and reused by later calls.
     */
    public void findServer() {
        finding_server.setVisibility(View.VISIBLE);
        Log.i("DEBUG finding_server ", "" + finding_server);
        if (shimmer == null) {
            shimmer = new Shimmer();
            shimmer.setRepeatCount(4)
                    .setDuration(2000)
                    .setStartDelay(1000)
                    .setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
            shimmer.start(finding_server);

        } else shimmer.start(finding_server);
    }

    /**
     * Called from onPostExecute once the measurements exist, and again from the wave's fade-out
     * when they came before it. On the first test the sequence starts only after the shimmer fades
     * out, and only if the shimmer was created. Later tests start it at once.
     */
    public void cancelFindServer() {
        if (!isFindServer) {
            //check is condition for effect animation
            if (shimmer != null) {
                shimmer.cancel();
                finding_server.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Marks the shimmer as done for the whole process, so later calls take the
                        // else branch below.
                        isFindServer = true;
                        finding_server.setVisibility(View.INVISIBLE);
                        finding_server.animate().cancel();
                        finding_server.clearAnimation();
                        finding_server.setAlpha(1);
                        circleProgress.setVisibility(View.VISIBLE);
                        image_dynamic.setVisibility(View.VISIBLE);
                        setImageDynamic(R.drawable.ping);
                        blinkObject(ping);
                        blinkObject(image_dynamic);
                        // Sizes the circle as a centred square of the wave view's height before
                        // the first stage animates.
                        circleProgress.setLayoutParams(getLayout());
                        Log.i("DEBUG circleProgress ", "" + circleProgress);
                        // The ping stage animates from 0 to a random target; sequenceProcess then
                        // polls until circleProgress reaches it.
                        progressTarget = UtilClass.getRandomProgress(15,35);
                        animationSequence(progressTarget, UtilClass.getRandomNumber(),0);
                        // The first check runs at once; from then on it reposts itself every
                        // mInterval.
                        sequenceProcess.run();
                    }
                });

            }

        }
        else {
            // Later tests: the circle is already visible and blinking from start_click, so this
            // stops the blink and starts the ping stage the same way as the branch above.
            image_dynamic.setVisibility(View.VISIBLE);
            setImageDynamic(R.drawable.ping);
            blinkObject(ping);
            blinkObject(image_dynamic);
            stopBlinkObject(circleProgress);
            circleProgress.setLayoutParams(getLayout());
            Log.i("DEBUG circleProgress ", "" + circleProgress);
            progressTarget = UtilClass.getRandomProgress(15,35);
            animationSequence(progressTarget, UtilClass.getRandomNumber(), 0);
            sequenceProcess.run();
        }
    }

    /**
     * Builds the centred square params once from position_height and returns the same object
     * afterwards, so a later change in the wave height is not picked up.
     */
    public RelativeLayout.LayoutParams getLayout() {
        if (new_layout == null) {
            new_layout = new RelativeLayout.LayoutParams(position_height, position_height);
            new_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
            Log.i("DEBUG ", "new layout");
            return new_layout;
        } else {
            Log.i("DEBUG ", "old layout");
            return new_layout;
        }
    }

    /**
     * Animates circleProgress's progress property from progress_start to progress_end over
     * time_duration ms. progress_end must match the progressTarget field for sequenceProcess to notice
     * the end.
     */
    public void animationSequence(int progress_end, int time_duration,int progress_start) {
        Log.i("DEBUG process ", "" + progress_end);
        progressAnimator = ObjectAnimator.ofInt(circleProgress, "progress", progress_start, progress_end);
        progressAnimator.setDuration(time_duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Fades the view from 0 to 1 and back with no end, so it keeps blinking until stopBlinkObject
     * clears its animation; a null view is ignored.
     */
    public void blinkObject(View v) {
        if (v != null) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            v.startAnimation(anim);

        }
    }

    public void setImageDynamic(int id) {
        image_dynamic.setImageResource(id);
    }
    public void stopBlinkObject(View v) {
        if (v!= null)
            v.clearAnimation();

    }
    /**
     * With a connected active network it shows both buttons and puts the speed estimate and the
     * network's extra info, quotes removed, on the wave view; otherwise it shows placeholders and
     * hides the buttons. Any exception, such as from a fragment with no activity, is ignored so
     * the poll carries on.
     */
    public void checkConnection() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                start.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                mWaveLoadingView.setBottomTitle("Speed\n" + getConnectionSpeed(networkInfo.getType(), networkInfo.getSubtype()));
                mWaveLoadingView.setCenterTitle(stripLeadingAndTrailingQuotes(networkInfo.getExtraInfo()));
            } else {
                type.setImageResource(R.drawable.not_found);
                type_name.setText(R.string.none);
                result_ping.setText("-- --");
                result_upload.setText("-- --");
                result_download.setText("-- --");
                mWaveLoadingView.setCenterTitle(getResources().getString(R.string.not_connection));
                mWaveLoadingView.setBottomTitle("");
                start.setVisibility(View.INVISIBLE);
                rating.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Sets the icon, label and type_connection from whether Wi-Fi or mobile is connected, checking
     * Wi-Fi first. If neither is connected all three keep their last values; any exception sets
     * the none state.
     */
    public void checkType() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                type.setImageResource(R.drawable.i_wifi);
                type_name.setText(R.string.type_wifi);
                type_connection = UtilClass.TYPE_WIFI;
            } else if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
                type_connection = UtilClass.TYPE_MOBILE;
                type.setImageResource(R.drawable.i_mobile);
                type_name.setText(R.string.type_mobile);
            }
        } catch (Exception e) {
            type.setImageResource(R.drawable.not_found);
            type_name.setText(R.string.none);
            type_connection = UtilClass.TYPE_NONE;
        }
    }
    /**
     * Removes one double quote at each end: the text HomeNet wrapped in double quotes becomes
     * HomeNet, and a lone double quote becomes an empty string, which the second length check then
     * skips.
     */
    public String stripLeadingAndTrailingQuotes(String str) {
        if (str.length() != 0) {
            if (str.startsWith("\""))
                str = str.substring(1, str.length());
            if (str.length() != 0) {
                if (str.endsWith("\""))
                    str = str.substring(0, str.length() - 1);

            }

        }
        return str;
    }
    /**
     * For Wi-Fi it reports WifiInfo's link speed in Mbps. For mobile it returns a random figure in
     * a range chosen by subtype: nextInt(n) gives 0 to n-1, so EDGE shows 50 to 99 kbps and HSDPA
     * 2 to 13 Mbps, while cases using nextInt(1) always show one value, such as 10Mbps for LTE.
     * Other types give an empty string.
     */
    public String getConnectionSpeed(int type, int subType) {
        Random ran = new Random();
        if (type == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String link = (wifiInfo != null) ? String.valueOf(wifiInfo.getLinkSpeed()) : "";
            return link + " Mbps";
        }
        else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return String.valueOf(ran.nextInt(1) + 100) + "kbps";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return String.valueOf(ran.nextInt(50) + 50) + "kbps";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return String.valueOf(ran.nextInt(300) + 400) + "kbps";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return String.valueOf(ran.nextInt(50) + 14) + "kbps";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return String.valueOf(ran.nextInt(600) + 400) + "kbps";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return String.valueOf(ran.nextInt(800) + 600) + "kbps";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return String.valueOf(ran.nextInt(50) + 50) + "kbps";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return String.valueOf(ran.nextInt(12) + 2) + "Mbps";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return String.valueOf(ran.nextInt(22) + 1) + "Mbps";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return String.valueOf(ran.nextInt(1000) + 700) + "kbps";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return String.valueOf(ran.nextInt(1) + 25) + "kbps";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return String.valueOf(ran.nextInt(1) + 5) + "Mbps";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return String.valueOf(ran.nextInt(1) + 10) + "Mbps";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return String.valueOf(ran.nextInt(1) + 1) + "Mbps";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return String.valueOf(ran.nextInt(10) + 10) + "Mbps";
                default:
                    return "";
            }
        }
        return "";
    }
    /**
     * Formats the current local time as month, day, dash and 24-hour time; for example March 5 at
     * 09:07 gives "Mar 5 -9:07", as only the minute is padded.
     */
    public String getDateTime()
    {
        Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH is zero-based, getMonth expects 1..12
        String month_name=getMonth(calendar.get(Calendar.MONTH) + 1);
        String min=getMinute(calendar.get(Calendar.MINUTE));
        String date= month_name+" "+calendar.get(Calendar.DATE)+" -"+calendar.get(Calendar.HOUR_OF_DAY)+":"+min;
        return date;
    }
    /**
     * Writes one History row through MySQLiteHelper; onPostExecute passes the speeds with their
     * units removed.
     */
    public void saveData(String typePhone,String date,String ping,String upload,String download)
    {
        db.addHistory(new History(typePhone,date,ping,upload,download));
    }
    /**
     * Pads single-digit minutes, so 7 becomes "07" and times read 9:07 rather than 9:7.
     */
    public String getMinute(int minute)
    {
        if(minute<10)
            return "0"+minute;
        else return String.valueOf(minute);
    }
    /**
     * Runs the system ping command once against config.pinghost on the task's background thread
     * and stores the reply time in pingfind.
     */
    public void getPing()
    {
        // output starts with "0" and collects every output line without separators. The parse uses
        // the first "time" and the first "ms" in that joined text. The lookups are in the outer try
        // too: with no network or no activity left when the work runs, pingfind keeps its value.
        String output= "0";
        try{
            ConnectivityManager conn=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo= conn.getActiveNetworkInfo();
            WifiManager wifimanger=(WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnabledNotConnected;
            // True only when the active network is not in CONNECTED state and Wi-Fi is enabled.
            if (netinfo.getState() == NetworkInfo.State.CONNECTED)
                wifiEnabledNotConnected = false;
            else if (wifimanger.isWifiEnabled())
                wifiEnabledNotConnected = true;
            else
                wifiEnabledNotConnected = false;
            // If the command fails or prints no time, this catch leaves output without a parseable
            // time, and the parse below then throws into the outer catch.
            try {
                java.lang.Process process = Runtime.getRuntime().exec("ping -c 1 " + config.pinghost);
                BufferedReader reader;
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;

                while ((line = reader.readLine()) != null){
                    output += line;
                }
                reader.close();
                process.destroy();
                if(wifiEnabledNotConnected){
                    //substring to get value from "time=10.00 ms"
                    output = output.substring(output.indexOf("time"),output.indexOf("ms")+2);
                    String checkSubstring = output.substring(0, 4);
                    if (!checkSubstring.equals("time"))
                        output = "";
                }
                else {
                    output = output.substring(output.indexOf("time"),output.indexOf("ms")+2);
                }
            } catch (Exception e) {
            }
            // Example: a reply containing time=10.0 ms is cut above to "time=10.0 ms", and this
            // keeps the text between "=" and "ms", "10.0 " with its space, which sequenceProcess
            // shows as "10.0 ms". If either marker is absent, substring throws and pingfind keeps
            // its old value.
            pingfind = output.substring(output.indexOf("=")+1,output.indexOf("ms"));
        }catch (Exception e) {
        }
    }
    /**
     * Times one GET of config.urldownload and rates it by the length of the body read line by
     * line, so line breaks are not counted. The rate is in characters per second and is also
     * stored in speedDownload for getSpeedUpload.
     */
    public String getSpeedDownload() {
        String result = "";
        String line;
        long startTime = System.currentTimeMillis();
        long endTime;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(config.urldownload);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    client.execute(request).getEntity().getContent()));
            while ((line = in.readLine()) != null) {
                result += line;
            }
            endTime = System.currentTimeMillis();
            in.close();
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            result = "";
            endTime = System.currentTimeMillis();
        }

        //get the file in the buffer and be the load information
        int lenghtOfFile = result.length();
        long elapsedTime = endTime - startTime;
        // A failed or empty download leaves getSpeedUpload no earlier test's figure to clamp to.
        speedDownload = 0;
        // A zero length or zero elapsed time returns "0" with no unit, which onPostExecute then
        // saves as "0".
        if (lenghtOfFile <= 0) return "0";
        if (elapsedTime == 0) return "0";
        // Example: 2048 characters in 500 ms gives 4096.0; being above 1024 it is divided to 4.0
        // and shown as "4.0 Mbps". Rates of 1024 or less keep every digit, such as "512.25 Kbps".
        double speed_Kb = lenghtOfFile / (elapsedTime / 1000.0f);
        speedDownload = speed_Kb;
        String speeding = speed_Kb + " Kbps";
        if (speed_Kb > 1024) {
            double speed_Mb = speed_Kb / 1024;
            String speed = speed_Mb + "";
            // Above 64 the shown figure is fixed at 64.0 Mbps and speedDownload at 64 times 1024,
            // so the upload clamp uses the capped value too.
            if (speed_Mb > 64.00) {
                speed = "64.00";
                speedDownload = 65536;
            }
            // Cuts to one digit after the point without rounding, so 4.96875 becomes "4.9".
            speeding = speed.substring(0, speed.indexOf(".") + 2) + " Mbps";
        }
        return speeding;
    }
    /**
     * Posts 1024 random characters from a 36-symbol alphabet as the form field content, with
     * guestbookName set to default, and times the request. The rate counts every byte the device
     * sent and received meanwhile, as reported by TrafficStats, so other traffic adds to it; a
     * failed request is ignored and still timed.
     */
    public String getSpeedUpload() {
        long uploadStart = 0;
        long downloadStart = 0;
        long uploadAfter = 0;
        long downloadAfter = 0;
        long bytesSent = 0;
        long bytesReceived = 0;
        int SIZE = 1024;//Adjust the size to your needs (the higher it is the more precise the result)
        HttpPost httppost = new HttpPost(config.urlupload);
        HttpClient httpclient = new DefaultHttpClient();
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < SIZE; i++) {
            String chars="abcdefghijklmnopqrstuvwxyz1234567890";
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        String str=sb.toString();

        uploadStart = TrafficStats.getTotalTxBytes();
        downloadStart = TrafficStats.getTotalRxBytes();
        long uploadStartTime=System.currentTimeMillis();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>
                (2);
        nameValuePairs.add(new BasicNameValuePair("content", str));
        nameValuePairs.add(new BasicNameValuePair("guestbookName",
                "default"));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpclient.execute(httppost);
        } catch (Exception e) {
        }
        uploadAfter = TrafficStats.getTotalTxBytes();
        downloadAfter = TrafficStats.getTotalRxBytes();
        long uploadEndTime= System.currentTimeMillis();
        httpclient.getConnectionManager().shutdown();
        bytesSent = uploadAfter - uploadStart;
        bytesReceived = downloadAfter - downloadStart;
        // Bytes per second over the request; for example 3000 bytes in 1500 ms gives 2000.0.
        double upload = (bytesSent + bytesReceived) / ((uploadEndTime - uploadStartTime) / 1000.0);
        // Clamps to speedDownload: a higher rate becomes half of it, and zero becomes a fifth.
        // Example: speedDownload 4096 and a measured 6000 give 2048.0, shown as "2.0 Mbps"; with
        // speedDownload 0 a zero rate stays zero and shows "0.0 Kbps".
        if (upload > speedDownload) upload = (speedDownload / 2.0);
        if (upload == 0) upload = (speedDownload / 5.0);
        String s = String.valueOf(upload);
        String speeding = s.substring(0, s.indexOf(".") + 2) + " Kbps";
        if (upload > 1024) {
            double speed = upload / 1024;
            speeding = speed + "";
            speeding = speeding.substring(0, speeding.indexOf(".") + 2) + " Mbps";
        }
        return speeding;
    }
    /**
     * True only when there is an active network and it is connected; both buttons check this
     * before acting.
     */
    public boolean checkConnection_Net()
    {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    /**
     * Polled every mInterval while a test shows results. Each time circleProgress has reached
     * progressTarget it shows the current stage's result, switches the icon and the blinking
     * label, and animates on to the next target; between targets it only reposts itself.
     */
    Runnable sequenceProcess = new Runnable() {
        @Override
        public void run() {
            Log.i("DEBUG ", "run process");
            try {
                if (circleProgress.getProgress()==progressTarget )
                {
                    if(sequence==0)
                    {
                        // Ping stage done: the next target comes from getRandomProgress with the
                        // current progress and 70, and the animation starts from the current
                        // progress so the ring does not jump back.
                        sequence++;
                        result_ping.setText(pingfind+"ms");
                        stopBlinkObject(ping);
                        setImageDynamic(R.drawable.upload);
                        blinkObject(upload);
                        progressTarget=UtilClass.getRandomProgress(circleProgress.getProgress(),70);
                        animationSequence(progressTarget, UtilClass.getRandomNumber(), circleProgress.getProgress());
                    }
                    else if(sequence==1)
                    {
                        // Upload stage done: the last stage always aims at 100.
                        sequence++;
                        result_upload.setText(loadApplication.upload_M);
                        stopBlinkObject(upload);
                        setImageDynamic(R.drawable.download);
                        blinkObject(download);
                        progressTarget=100;
                        animationSequence(100, UtilClass.getRandomNumber(),circleProgress.getProgress());
                    }
                    else
                    {
                        // Download stage done: the circle fades out, and the idle screen is
                        // restored once the fade ends.
                        sequence++;
                        result_download.setText(loadApplication.download_M);
                        stopBlinkObject(download);
                        stopBlinkObject(image_dynamic);
                        image_dynamic.setVisibility(View.INVISIBLE);
                        circleProgress.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                circleProgress.setVisibility(View.INVISIBLE);
                                circleProgress.setAlpha(1);
                                start.setVisibility(View.VISIBLE);
                                rating.setVisibility(View.VISIBLE);
                                mWaveLoadingView.setVisibility(View.VISIBLE);
                                mWaveLoadingView.startAnimation();
                                mStatusChecker.run();
                                // Removes the pending run that the finally block keeps posting,
                                // ending the result poll now that the status poll has restarted.
                                mHandler.removeCallbacks(sequenceProcess);
                                sequence = 0;
                                isCheck = false;
                                ToastHelper.newInstance(getContext()).show(R.string.Rating);
                            }
                        });
                    }
                }
            } finally {
                // Reposting in finally keeps the poll alive even if a stage throws.
                mHandler.postDelayed(sequenceProcess, mInterval);
            }
        }
    };




    /**
     * Runs the three measurements in a fixed order on a background thread and returns to the main
     * thread in onPostExecute. sequenceProcess reads the two result strings as the sequence
     * started from cancelFindServer reaches their stages.
     */
    private class LoadApplication extends AsyncTask<Void, Long, Void> {
        public  String download_M;
        public  String upload_M;

        @Override
        protected void onPreExecute() {//used to set up things in main thread
            super.onPreExecute();
        }

        @Override
            // in this method you write your code to be executed in background
        protected Void doInBackground(Void... params) {
            // getPing writes pingfind on this thread; onPostExecute reads it later on the main
            // thread.
            getPing();
            download_M = getSpeedDownload();
            upload_M = getSpeedUpload();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {//back to main thread
            // Any exception while splitting or saving skips both the History row and the call to
            // cancelFindServer, so no results are shown for that test.
            try {
                // Only the number before the first space is stored, so the Kbps or Mbps unit is
                // not kept.
                String[] split_upload = upload_M.split(" ");
                String[] split_download = download_M.split(" ");
                saveData(type_connection, getDateTime(), pingfind, split_upload[0], split_download[0]);

                // On the first test the sequence waits for the shimmer fade inside
                // cancelFindServer; on later tests it starts at once.
                cancelFindServer();
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Long... values) { //use to show display after value execute in background.
            //to use onProgressUpdate method remeber to execute publishProgress(Intger) in doInBackground method.
            super.onProgressUpdate(values);
        }
    }


    /**
     * Reloads both banners and stops both polls while the fragment is paused; onResume restarts
     * whichever one applies.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("DEBUG ", "pause home");
        if(mAdView1!=null&&mAdView!=null&&adRequest!=null&adRequest1!=null)
        {
            mAdView.loadAd(adRequest);
            mAdView1.loadAd(adRequest1);
        }
        if(mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
            mHandler.removeCallbacks(sequenceProcess);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView1!=null&&mAdView!=null&&adRequest!=null&adRequest1!=null)
        {
            mAdView.loadAd(adRequest);
            mAdView1.loadAd(adRequest1);
        }
        // Restarts what onPause stopped: the status poll, or during a test the result sequence
        // once it has begun (image_dynamic shows from its start to its last stage).
        if (mHandler != null) {
            if (!isCheck) {
                // onCreateView has started it already before the first resume.
                mHandler.removeCallbacks(mStatusChecker);
                mStatusChecker.run();
            } else if (image_dynamic.getVisibility() == View.VISIBLE)
                sequenceProcess.run();
        }
    }

    /**
     * Stops the status poll on destroy; sequenceProcess is removed in onPause, which runs before
     * this, and by its own last stage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            Log.i("DEBUG ", "destroy home");
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Opens the url with an ACTION_VIEW intent; failures are swallowed, so the button does nothing
     * when no app handles the link.
     */
    public void launchMarket(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {

            }
        }
    }
    /**
     * Maps 1 to 12 to the short month names used in history dates.
     */
    public String getMonth(int month)
    {
        switch (month)
        {
            case 1:return "Jan";
            case 2:return "Feb";
            case 3:return "Mar";
            case 4:return "Apr";
            case 5:return "May";
            case 6:return "Jun";
            case 7:return "Jul";
            case 8:return "Aug";
            case 9:return "Sept";
            case 10:return "Oct";
            case 11:return "Nov";
            case 12:return "Dec";
            default:return "Sept";
        }
    }
}
