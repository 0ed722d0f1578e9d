/*
 * Hosts SettingsFragment under a toolbar with an Up arrow, with a banner ad below it. The public
 * string constants are keys for other classes to use; none of them is read in this class. Like the
 * session history screen, it loads the shared session list and settings when needed, applies the
 * theme before super.onCreate, and hands itself to PinCodeActivity on every onStart.
 */
package st.hromlist.feelinggood;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import st.hromlist.feelinggood.fragments.SettingsFragment;
import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.SettingsApp;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Some constant names differ from their values, e.g. KEY_NOTIFICATION_TIME_MINUTES_SETTINGS
     * holds "NOTIFICATION_MINUTES_TIME_SETTINGS", so callers should use the constant rather than
     * retype the name.
     */
    public static final String DELETE_SESSIONS_SETTINGS = "DELETE_SESSIONS_SETTINGS";
    public static final String SEND_SESSIONS_SETTINGS = "SEND_SESSIONS_SETTINGS";
    public static final String NUMBER_SESSIONS_SETTINGS = "NUMBER_SESSIONS_SETTINGS";
    public static final String KEY_NOTIFICATION_SHOW_SETTINGS = "NOTIFICATION_SHOW_SETTINGS";
    public static final String KEY_NOTIFICATION_TIME_SETTINGS = "NOTIFICATION_TIME_SETTINGS";
    public static final String KEY_NOTIFICATION_TIME_MINUTES_SETTINGS = "NOTIFICATION_MINUTES_TIME_SETTINGS";
    public static final String KEY_NOTIFICATION_TIME_HOUR_SETTINGS = "NOTIFICATION_TIME_HOUR_SETTINGS";

    public static final String KEY_NOTIFICATION_CANCEL = "KEY_NOTIFICATION_CANCEL";
    public static final String NIGHT_MODE_SETTINGS = "NIGHT_MODE_SETTINGS";
    public static final String LEVEL_EMOTIONS_SETTINGS = "LEVEL_EMOTIONS_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (MainActivity.mainListSession == null) {
            MainActivity.loadMainListSession(this);
        }

        // Theme must be set before super.onCreate to affect the views inflated below.
        SettingsApp.loadSettings(this);
        setTheme(MainActivity.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Adds the fragment only on first creation; after recreation the FragmentManager restores
        // the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            SettingsFragment settingsFragment = new SettingsFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container_fragment_settings, settingsFragment).commit();
        }

        adMobAdaptiveBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();

        PinCodeActivity.showPinCodePanel(SettingsActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemBar) {
        int id = itemBar.getItemId();

        // Up goes through onBackPressed, but the method does not return true here, so the item is
        // still passed on to super.onOptionsItemSelected.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(itemBar);
    }

    private void adMobAdaptiveBanner() {
        FrameLayout adContainerView = findViewById(R.id.adContainerView);

        AdMobAdaptiveBannerObserver adMobAdaptiveBannerObserver = new AdMobAdaptiveBannerObserver(this, adContainerView, getLifecycle());
        adMobAdaptiveBannerObserver.show();
    }
}
