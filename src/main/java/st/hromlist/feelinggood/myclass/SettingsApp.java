/*
 * Reads stored preferences into static fields of MainActivity and PinCodeActivity, once per
 * process. The default SharedPreferences instance is created lazily and cached for all later
 * callers. loadSettings treats a themeId of 0 as not yet loaded, and setting the theme stores a
 * style resource id, so later calls do nothing until themeId is reset to 0.
 */
package st.hromlist.feelinggood.myclass;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.PinCodeActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SettingsActivity;

public class SettingsApp {
    /**
     * Filled on the first getPreferences call from the Context passed then; every later call
     * returns that same instance.
     */
    private static SharedPreferences preferencesDefault;


    public static SharedPreferences getPreferences(Context context) {
        if (preferencesDefault == null) {

            preferencesDefault = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferencesDefault;
    }


    /**
     * Does nothing when themeId is non-zero. Values changed in preferences after the first load
     * are not re-read here.
     */
    public static void loadSettings(Context context) {
        if (MainActivity.themeId == 0) {

            SharedPreferences sharedPreferences = SettingsApp.getPreferences(context);


            MainActivity.isIntroduction = sharedPreferences.getBoolean(MainActivity.INTRODUCTION, true);
            // nightMode must be assigned before setTheme runs, because setTheme reads
            // MainActivity.nightMode.
            MainActivity.nightMode = sharedPreferences.getBoolean(SettingsActivity.NIGHT_MODE_SETTINGS, false);
            MainActivity.themeId = setTheme();
            MainActivity.levelEmotions = sharedPreferences.getBoolean(SettingsActivity.LEVEL_EMOTIONS_SETTINGS, true);
            // Defaults to 0 when no session count has been stored.
            MainActivity.numberSessions = sharedPreferences.getInt(SettingsActivity.NUMBER_SESSIONS_SETTINGS, 0);
            MainActivity.rateAppShow = sharedPreferences.getBoolean(S.KEY_STORAGE_RATE_APP_SHOW, true);
            PinCodeActivity.pinCode = sharedPreferences.getBoolean(PinCodeActivity.PIN_CODE_SETTINGS, false);
            // The background listener is registered only when the PIN option is on.
            if (PinCodeActivity.pinCode) {
                PinCodeActivity.addPinCodeBackgroundListener();
            }
            // When the key is absent, the default comes from the showNotification bool resource,
            // not a literal.
            MainActivity.notificationShow = sharedPreferences.getBoolean(SettingsActivity.KEY_NOTIFICATION_SHOW_SETTINGS,
                    context.getResources().getBoolean(R.bool.showNotification));

            // Without stored values, the reminder time defaults to 12:00.
            MainActivity.notificationTimeHour = sharedPreferences.getInt(SettingsActivity.KEY_NOTIFICATION_TIME_HOUR_SETTINGS, 12);
            MainActivity.notificationTimeMinutes = sharedPreferences.getInt(SettingsActivity.KEY_NOTIFICATION_TIME_MINUTES_SETTINGS, 0);
        }

    }


    /**
     * Night mode picks the dark style; otherwise the light style is used.
     */
    private static int setTheme() {
        int themeResId;

        if (MainActivity.nightMode) {
            themeResId = R.style.AppThemeDark;
        } else {
            themeResId = R.style.AppThemeLight;
        }

        return themeResId;
    }


}
