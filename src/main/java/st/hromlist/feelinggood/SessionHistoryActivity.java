/*
 * Shows one saved session, picked by a position passed in the launching intent, inside a
 * SessionFragment, with a banner ad and an interstitial ad around it. onCreate loads the shared
 * session list and settings if needed, applies the theme before super.onCreate, places the
 * fragment, and starts both ads. The interstitial loads in the background and is stored in
 * mInterstitialAd only when it arrives. Until then Back simply leaves. Once it is loaded, Back and
 * Up show the ad instead, and the ad callback finishes the activity. onStart hands the activity to
 * PinCodeActivity every time the screen starts.
 */
package st.hromlist.feelinggood;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import st.hromlist.feelinggood.fragments.SessionFragment;
import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.SettingsApp;

public class SessionHistoryActivity extends AppCompatActivity {

    /**
     * Stays null until the interstitial finishes loading, and is set back to null if loading
     * fails; onBackPressed uses this to decide between showing the ad and leaving directly.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Loads the static session list only when it is still null, so the fragment created below
        // finds it filled.
        if (MainActivity.mainListSession == null) {
            MainActivity.loadMainListSession(this);
        }

        // Settings and theme are applied before super.onCreate because a theme set after the views
        // are created does not apply to them.
        SettingsApp.loadSettings(this);
        setTheme(MainActivity.themeId);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_history);

        Intent intent = getIntent();
        // Falls back to position 0 when the intent carries no position extra.
        int positionSession = intent.getIntExtra(SessionFragment.POSITION_SESSION, 0);

        // Creates instance of the session fragment
        SessionFragment sessionFragment = new SessionFragment(positionSession,
                SessionFragment.SESSION_HISTORY_ACTIVITY_TAG);

        // Adds the session fragment object into the container using the FragmentManager
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, including one restored from
        // saved state, so only one session fragment is shown.
        fragmentTransaction.replace(R.id.session_fragment_container, sessionFragment);
        fragmentTransaction.commit();

        adMobAdaptiveBanner();
        adMobInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called on every start rather than only in onCreate, so coming back to this screen
        // triggers it again.
        PinCodeActivity.showPinCodePanel(SessionHistoryActivity.this);
    }

    @Override
    public void onBackPressed() {
        // With a loaded ad, Back does not leave directly; the full-screen callback set in
        // adMobInterstitial finishes the activity instead.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(SessionHistoryActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemBar) {
        int id = itemBar.getItemId();

        // Up is routed through onBackPressed, so it passes through the interstitial too.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(itemBar);
    }

    private void adMobAdaptiveBanner() {
        FrameLayout adContainerView = findViewById(R.id.adContainerView);

        AdMobAdaptiveBannerObserver adMobAdaptiveBannerObserver = new AdMobAdaptiveBannerObserver(this, adContainerView, getLifecycle());
        adMobAdaptiveBannerObserver.show();
    }

    private void adMobInterstitial() {
        AdMobAdaptiveBannerObserver.testDevice();

        AdRequest adRequest;
        // "npa" set to "1" is the AdMob network extra that requests non-personalized ads;
        // otherwise a plain request is built.
        if(AdMobAdaptiveBannerObserver.isNonPersonalized(getApplicationContext())) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        InterstitialAd.load(this,getString(R.string.AD_MOB_INTERSTITIAL_ID), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Finishing as soon as the ad appears means that, once it is dismissed,
                        // the user lands on the previous screen instead of returning here.
                        SessionHistoryActivity.this.finish();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show: Back and Up leave all the same.
                        SessionHistoryActivity.this.finish();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });
    }
}
