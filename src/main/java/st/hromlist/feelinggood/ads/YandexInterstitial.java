/*
 * Follows the banner's pattern for an interstitial: it registers on the given lifecycle, clears
 * the ad on destroy, and gates loading on the time since the last saved interstitial show.
 */
package st.hromlist.feelinggood.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.SettingsApp;

public class YandexInterstitial implements DefaultLifecycleObserver {

    private final Context context;

    public YandexInterstitial(Context context, Lifecycle lifecycle) {
        this.context = context;
        lifecycle.addObserver(this);
    }

    private void destroyInterstitial() {
    }

    private void destroyAdLoader() {
    }

    private void loadInterstitialAd() {
    }

    public void load() {
        long timeShowInterstitial = SettingsApp.getPreferences(context).getLong(Yandex.KEY_INTERSTITIAL_YANDEX_TIME_SHOW, 0);
        long timePause = timeShowInterstitial + Yandex.TIME_PAUSE_LOAD_AD;
        // Loads only when strictly more than TIME_PAUSE_LOAD_AD has passed since the saved show
        // time, which is 0 if none was saved. Example: saved 500,000 gives 680,000; at exactly
        // 680,000 nothing loads, at 680,001 it does.
        if (timePause < CommonMethods.nowTime()) loadInterstitialAd();
    }

    public void show() {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        destroyInterstitial();
    }

    public boolean isLoad() {
        return false;
    }
}
