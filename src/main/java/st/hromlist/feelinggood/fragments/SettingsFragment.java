/*
 * Builds the settings screen from R.xml.settings and ties each preference to static flags in
 * MainActivity and PinCodeActivity. The change listeners flip those flags instead of reading
 * newValue. Turning notifications on goes through the runtime permission flow on API 33 and above,
 * and requestPermissionLauncher finishes it by enabling them or unchecking the box. The time
 * picker reports back through a fragment result keyed by S.KEY_REQUEST_NOTIFICATION_TIME,
 * registered in onCreate, which refreshes the time summary. The static changeSummaryPinCode flag
 * asks for the PIN summary to be reread on the next onResume.
 */
package st.hromlist.feelinggood.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.PinCodeActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SettingsActivity;
import st.hromlist.feelinggood.dialog.AlertDialogNotificationPermission;
import st.hromlist.feelinggood.dialog.DialogTimePicker;
import st.hromlist.feelinggood.dialog.MyAlertDialogDelete;
import st.hromlist.feelinggood.myclass.S;
import st.hromlist.feelinggood.myclass.SessionContent;
import st.hromlist.feelinggood.myclass.SettingsApp;
import st.hromlist.feelinggood.notification.MyNotification;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Read and reset in onResume.
     */
    public static boolean changeSummaryPinCode;
    private Preference notificationTime;
    private CheckBoxPreference notificationShow;
    private Preference switchPinCode;
    /**
     * By the time this runs the checkbox is already checked, because its change listener returned
     * true. On denial it is therefore unchecked here, and MainActivity.notificationShow stays
     * false.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            setNotification();
                        } else {
                            if (notificationShow != null) {
                                notificationShow.setChecked(false);
                            }
                        }
                    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the child manager because DialogTimePicker is shown there. The result
        // Bundle is ignored, and the summary is rebuilt from MainActivity's hour and minute
        // fields. With this fragment as lifecycle owner, a result is delivered once the fragment
        // is started.
        getChildFragmentManager().setFragmentResultListener(S.KEY_REQUEST_NOTIFICATION_TIME, this,
                (requestKey, result) ->
                        notificationTime.setSummary(summaryNotificationTime()));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        SwitchPreference nightModeSettings = findPreference(SettingsActivity.NIGHT_MODE_SETTINGS);
        Preference.OnPreferenceChangeListener nightModeSettingsListener = (preference,
                                                                           newValue) -> {
            // Both flags are toggled, so they must already match the stored preference. The theme
            // id is computed after the toggle, and recreate applies it.
            MainActivity.nightMode = !MainActivity.nightMode;
            MainActivity.nightModeRecreateMainActivity = !MainActivity.nightModeRecreateMainActivity;
            MainActivity.themeId = getThemeId();
            requireActivity().recreate();
            return true;
        };
        if (nightModeSettings != null) {
            nightModeSettings.setOnPreferenceChangeListener(nightModeSettingsListener);
        }

        CheckBoxPreference levelEmotions = findPreference(SettingsActivity.LEVEL_EMOTIONS_SETTINGS);
        Preference.OnPreferenceChangeListener levelEmotionsListener = (preference, newValue) -> {
            // Like the other listeners, this toggles the flag rather than using newValue.
            MainActivity.levelEmotions = !MainActivity.levelEmotions;
            return true;
        };
        if (levelEmotions != null) {
            levelEmotions.setOnPreferenceChangeListener(levelEmotionsListener);
        }

        switchPinCode = findPreference(PinCodeActivity.PIN_CODE_SETTINGS);
        if (switchPinCode != null) {
            switchPinCode.setSummary(summaryPinCode());
        }

        CheckBoxPreference pinCodeVibration = findPreference(PinCodeActivity.PIN_CODE_VIBRATION_SETTINGS);
        Preference.OnPreferenceChangeListener pinCodeVibrationListener = (preference, newValue) -> {
            PinCodeActivity.pinCodeVibration = !PinCodeActivity.pinCodeVibration;
            return true;
        };
        if (pinCodeVibration != null) {
            pinCodeVibration.setOnPreferenceChangeListener(pinCodeVibrationListener);
        }

        notificationShow = findPreference(SettingsActivity.KEY_NOTIFICATION_SHOW_SETTINGS);
        Preference.OnPreferenceChangeListener notificationShowListener = (preference,
                                                                          newValue) -> {
            // Decides on the current static flag: on means switch off and cancel the alarm, off
            // means try to enable.
            if (MainActivity.notificationShow) {
                MainActivity.notificationShow = false;
                MyNotification.cancelAlarm(requireActivity().getApplicationContext());
            } else {
                // From API 33 (TIRAMISU), posting notifications needs the runtime
                // POST_NOTIFICATIONS permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.POST_NOTIFICATIONS) ==
                            PackageManager.PERMISSION_GRANTED) {
                        setNotification();
                    } else if (shouldShowRequestPermissionRationale(
                            Manifest.permission.POST_NOTIFICATIONS)) {
                        // The system asks for a rationale after an earlier refusal. The stored 1
                        // records that this case happened, so the next request in the else branch
                        // below shows the explanatory dialog first.
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        SettingsApp.getPreferences(requireActivity()).edit()
                                .putInt(SettingsActivity.KEY_NOTIFICATION_CANCEL, 1).apply();
                    } else {
                        // The dialog appears only once the rationale case has been recorded; the
                        // permission request is made either way.
                        if (SettingsApp.getPreferences(requireActivity()).getInt(
                                SettingsActivity.KEY_NOTIFICATION_CANCEL, 0) == 1) {
                            new AlertDialogNotificationPermission().show(
                                    getChildFragmentManager(), "");
                        }
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                } else {
                    setNotification();
                }
            }
            // Returning true keeps the new checkbox state even while a permission request is still
            // pending.
            return true;
        };
        if (notificationShow != null) {
            notificationShow.setOnPreferenceChangeListener(notificationShowListener);
        }

        notificationTime = findPreference(SettingsActivity.KEY_NOTIFICATION_TIME_SETTINGS);
        Preference.OnPreferenceClickListener notificationTimeListener = preference -> {
            // Shown on the child manager to match the result listener registered in onCreate.
            new DialogTimePicker().show(getChildFragmentManager(), "");
            return true;
        };
        if (notificationTime != null) {
            notificationTime.setSummary(summaryNotificationTime());
            notificationTime.setOnPreferenceClickListener(notificationTimeListener);
        }

        Preference sendSessions = findPreference(SettingsActivity.SEND_SESSIONS_SETTINGS);
        Preference.OnPreferenceClickListener sendSessionsListener = preference -> {
            if (MainActivity.mainListSession.isEmpty()) {
                Toast.makeText(getActivity(), R.string.session_list_empty, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Sends the whole list using SessionContent.SESSION_FULL, with 0 passed as the
                // index.
                SessionContent.sendSessionContent(getActivity(), SessionContent.SESSION_FULL, 0);
            }
            return true;
        };
        if (sendSessions != null) {
            sendSessions.setOnPreferenceClickListener(sendSessionsListener);
        }

        Preference deleteSessions = findPreference(SettingsActivity.DELETE_SESSIONS_SETTINGS);
        Preference.OnPreferenceClickListener deleteSessionsListener = preference -> {
            if (MainActivity.mainListSession.isEmpty()) {
                Toast.makeText(getActivity(), R.string.session_list_empty, Toast.LENGTH_SHORT)
                        .show();
            } else {
                MyAlertDialogDelete myAlertDialog = new MyAlertDialogDelete();
                // Unlike the per-row delete, no position is set; the CLEAR_MAIN_LIST tag tells the
                // dialog what to clear.
                myAlertDialog.show(getChildFragmentManager(), MyAlertDialogDelete.CLEAR_MAIN_LIST);
            }
            return true;
        };
        if (deleteSessions != null) {
            deleteSessions.setOnPreferenceClickListener(deleteSessionsListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (changeSummaryPinCode) {
            // Reset first, so one request causes exactly one refresh. switchPinCode must have been
            // found in onCreatePreferences.
            changeSummaryPinCode = false;
            switchPinCode.setSummary(summaryPinCode());
        }
    }

    /**
     * Called after nightMode is toggled, so it returns the theme for the new mode.
     */
    private int getThemeId() {
        if (MainActivity.nightMode) {
            return R.style.AppThemeDark;
        }
        return R.style.AppThemeLight;
    }

    /**
     * Shows the time preference, marks notifications on and starts the notification service with
     * the application context.
     */
    private void setNotification() {
        if (notificationTime != null) {
            notificationTime.setVisible(true);
        }
        MainActivity.notificationShow = true;
        MyNotification.startNotifyService(requireActivity().getApplicationContext());
    }

    private int summaryPinCode() {
        boolean pinCode =
                SettingsApp.getPreferences(requireActivity()).getBoolean(PinCodeActivity.PIN_CODE_SETTINGS, false);
        if (pinCode) {
            return R.string.pin_code_on;
        } else {
            return R.string.pin_code_off;
        }
    }

    /**
     * Pads each part to two digits. For example, hour 7 and minutes 5 give "07:05", while 14 and
     * 30 give "14:30".
     */
    private String summaryNotificationTime() {
        String hour;
        String minutes;
        if (MainActivity.notificationTimeHour < 10) {
            hour = "0" + String.valueOf(MainActivity.notificationTimeHour);
        } else {
            hour = String.valueOf(MainActivity.notificationTimeHour);
        }
        if (MainActivity.notificationTimeMinutes < 10) {
            minutes = "0" + String.valueOf(MainActivity.notificationTimeMinutes);
        } else {
            minutes = String.valueOf(MainActivity.notificationTimeMinutes);
        }
        return hour + ":" + minutes;
    }
}
