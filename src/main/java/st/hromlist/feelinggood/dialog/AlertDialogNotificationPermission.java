/*
 * Builds the dialog shown once notification permission can no longer be requested: its positive
 * button sends the user to the system page of this app's notification settings, and its cancel
 * button only dismisses it.
 */
package st.hromlist.feelinggood.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.CommonMethods;

/**
 * Tells the user that the notification permission was refused for good, and offers to open the
 * app's notification settings, where it can still be allowed.
 */
public class AlertDialogNotificationPermission extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), CommonMethods.getIdDialogTheme())
                .setTitle(R.string.notification_permission_title)
                .setMessage(R.string.notification_permission_message)
                .setPositiveButton(R.string.notification_permission_settings, (dialog, id) -> {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    // The settings screen reads this extra to know which app's notification
                    // settings to open.
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
                    CommonMethods.availabilityApp(requireActivity(), intent);
                })
                .setNegativeButton(R.string.dialog_cancel, null).create();
    }
}
