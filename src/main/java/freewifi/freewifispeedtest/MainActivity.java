/*
 * Hosts one screen at a time in R.id.container: onCreate wires the three buttons to onClick and
 * shows Home on a fresh start, and onClick swaps in a new fragment unless HomeFragment.isCheck is
 * set.
 */
package freewifi.freewifispeedtest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import freewifi.freewifispeedtest.fragment.HistoryFragment;
import freewifi.freewifispeedtest.fragment.HomeFragment;
import freewifi.freewifispeedtest.fragment.SettingFragment;

/**
 * The launcher: opens on Home, and its three buttons show Home, History or Setting.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.history).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        // After recreation the fragment manager puts back the fragment that was showing, so
        // showing Home again here would replace it.
        if (savedInstanceState == null)
            show(HomeFragment.newInstance());
    }

    /**
     * While a speed test runs, Home stays on screen.
     */
    @Override
    public void onClick(View v) {
        if (HomeFragment.isCheck)
            return;
        if (v.getId() == R.id.history)
            show(HistoryFragment.newInstance());
        else if (v.getId() == R.id.setting)
            show(SettingFragment.newInstance());
        else
            show(HomeFragment.newInstance());
    }

    private void show(Fragment fragment) {
        // Every call builds a new fragment, so tapping the tab already shown rebuilds it; commit
        // runs on a later main-loop pass, so the tests idle the looper after each click before
        // reading the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
