/*
 * Holds shared ad settings: ad unit ids looked up by a numeric type, the pause constants and
 * preference keys used by the loaders, the time of the last shown ad, and a one-time SDK init
 * flag.
 */
package st.hromlist.feelinggood.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.CommonMethods;

public class Yandex {

    public static Long timeShowAds = 0L;

    public static final int TIME_PAUSE_SHOW_AD = 30000;
    public static final Long TIME_PAUSE_LOAD_AD = 180000L;

    public static final String KEY_INTERSTITIAL_YANDEX_TIME_SHOW = "KEY_INTERSTITIAL_YANDEX_TIME_SHOW";
    public static final String KEY_APP_OPEN_YANDEX_TIME_SHOW = "KEY_APP_OPEN_YANDEX_TIME_SHOW";

    private static boolean isInitSdk = false;

    // 1 — баннер, 2 — межстраничная реклама, 3 — при открытии приложения
    public static String getIdAds(Context context, int type) {
        switch (type) {
            case 1: return context.getString(R.string.YANDEX_BANNER_GENERAL_ID);
            case 2: return context.getString(R.string.YANDEX_INTERSTITIAL_ID);
            case 3: return context.getString(R.string.YANDEX_APP_OPEN_ID);
            // Any type other than 1, 2 or 3 yields an empty id.
            default: return "";
        }
    }

    // Проверяем, прошло ли 30 секунд после последнего показа
    public static boolean isPauseAfterShowAdPassed() {
        // Example: with timeShowAds still 0, this is true once the current time is past 30000.
        return timeShowAds + TIME_PAUSE_SHOW_AD < CommonMethods.nowTime();
    }

    public static void init(Activity activity, @NonNull Yandex.LoadYandexListener loadYandexListener) {
        // The first call only marks the SDK as started and does not call the listener; every later
        // call runs it at once.
        if (!isInitSdk) {
            isInitSdk = true;
        } else loadYandexListener.loadYandex();
    }

    static void loadYandexIfActive(Activity activity, @NonNull LoadYandexListener loadYandexListener) {
        // Skips the callback for an activity that is finishing or already destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        loadYandexListener.loadYandex();
    }

    public interface LoadYandexListener {
        void loadYandex();
    }
}
