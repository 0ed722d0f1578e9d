/*
 * Lets the user pick the daily notification time on a 24-hour TimePicker that opens at the hour
 * and minute held in MainActivity's static fields. When Set is pressed and the time differs, the
 * dialog updates those fields, posts an empty fragment result under
 * S.KEY_REQUEST_NOTIFICATION_TIME, restarts the notification service and saves both values to
 * preferences. If the picked time is unchanged, nothing happens.
 */
package st.hromlist.feelinggood.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SettingsActivity;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.S;
import st.hromlist.feelinggood.myclass.SettingsApp;
import st.hromlist.feelinggood.notification.MyNotification;

public class DialogTimePicker extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams") TimePicker picker = (TimePicker) requireActivity().getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
        picker.setCurrentHour(MainActivity.notificationTimeHour);
        picker.setCurrentMinute(MainActivity.notificationTimeMinutes);
        // In 24-hour view the hours read back are 0–23, the same range used by the static fields
        // and preferences.
        picker.setIs24HourView(true);
        return new AlertDialog.Builder(getActivity(), CommonMethods.getIdDialogTheme()).setView(picker).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_set, (dialog, which) -> {
            int hours = picker.getCurrentHour();
            int minutes = picker.getCurrentMinute();
            // The static fields are set first, so anything reading them after the fragment result
            // is posted or the service is restarted sees the new time.
            if (MainActivity.notificationTimeHour != hours || MainActivity.notificationTimeMinutes != minutes) {
                MainActivity.notificationTimeHour = hours;
                MainActivity.notificationTimeMinutes = minutes;
                getParentFragmentManager().setFragmentResult(S.KEY_REQUEST_NOTIFICATION_TIME, new Bundle());
                MyNotification.startNotifyService(requireActivity().getApplicationContext());
                // apply() commits the preference change in memory at once and writes it to disk in
                // the background.
                SettingsApp.getPreferences(requireActivity()).
                        edit().
                        putInt(SettingsActivity.KEY_NOTIFICATION_TIME_HOUR_SETTINGS, hours).
                        putInt(SettingsActivity.KEY_NOTIFICATION_TIME_MINUTES_SETTINGS, minutes).
                        apply();
            }
        })
        .create();
    }
}
