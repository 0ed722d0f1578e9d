/*
 * Places one adaptive banner ad in a given container and keeps it in step with a lifecycle. The
 * constructor registers the observer. show then builds the AdView, adds it to the container and
 * loads it, and after that the lifecycle's resume, pause and destroy are forwarded to the view.
 * Before show these callbacks do nothing because the view is still null. Consent data comes from
 * static helpers that cache their results for the life of the process.
 */
package st.hromlist.feelinggood.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import st.hromlist.feelinggood.R;

public class AdMobAdaptiveBannerObserver implements DefaultLifecycleObserver {
    /**
     * Null until first read; after that the stored status is reused without asking again.
     */
    private static ConsentStatus consentStatus;
    /**
     * Null means not yet read; it is public, so other code can also assign it directly.
     */
    public static Boolean inEEA;
    private AdView mAdView;
    private final Context context;
    private final FrameLayout adContainerView;


    /**
     * When the location is neither in the EEA nor unknown it returns false; otherwise it returns
     * true for every consent status except PERSONALIZED, UNKNOWN included.
     */
    public static boolean isNonPersonalized(Context context) {
        if (getInEEA(context)) {
            //Saves to consentStatus
            if (consentStatus == null) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                consentStatus = consentInformation.getConsentStatus();
            }
            //Checks from consentStatus
            return consentStatus != ConsentStatus.PERSONALIZED;
        }
        else {
            return false;
        }
    }

    public static Boolean getInEEA(Context context) {
        if(inEEA == null) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(context);
            inEEA = consentInformation.isRequestLocationInEeaOrUnknown();
        }
        return inEEA;
    }

    public AdMobAdaptiveBannerObserver(
            @NonNull Context context,
            @NonNull FrameLayout adContainerView,
            @NonNull Lifecycle lifecycle) {
        this.context = context;
        this.adContainerView = adContainerView;
        lifecycle.addObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void show() {
        testDevice();
        mAdView = new AdView(context);
        // The unit id comes from a string resource.
        mAdView.setAdUnitId(context.getString(R.string.AD_MOB_BANNER_GENERAL_ID));
        adContainerView.addView(mAdView);
        // Must come after the mAdView assignment, since loadBanner sets the size on this view and
        // loads it.
        loadBanner();
    }

    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest;
        //Privacy Options
        if (isNonPersonalized(context.getApplicationContext())) {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        // The size is set before loadAd because the ad view needs it to load.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to density-independent units and truncates: 1080 pixels at density 2.75
        // gives 392.7, which becomes 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        //noinspection deprecation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static void testDevice() {
    }
}
