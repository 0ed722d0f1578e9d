/*
 * Runs when the daily alarm fires and posts the reminder notification. A notification is posted
 * only if notifications are enabled for the app and, on Android O and later, the channel exists
 * and has not been set to no importance. Tapping it opens MainActivity in a fresh task. The icon
 * color follows the stored night-mode preference.
 */
package st.hromlist.feelinggood.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SettingsActivity;
import st.hromlist.feelinggood.myclass.SettingsApp;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Must match the channel that MyNotification.createNotificationChannel registers.
     */
    public static final String CHANNEL_ID = "CHANNEL_ID_START_FEELING_GOOD";
    /**
     * A fixed id, so each new reminder replaces the previous one rather than stacking.
     */
    private static final int NOTIFY_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (notificationManager.areNotificationsEnabled()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        notificationManager.getNotificationChannel(CHANNEL_ID);
                // The channel is null if startNotifyService has never created it; in that case,
                // nothing is shown.
                if (notificationChannel != null &&
                        notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                    showNotification(context, notificationManager);
                }
            } else
                showNotification(context, notificationManager);

        }

    }

    private void showNotification(Context context, NotificationManagerCompat notificationManager) {

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TASK
        // discards the existing task so MainActivity starts fresh.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        // Sound and priority take effect below Android O; from O on, the channel's importance
        // governs. Auto-cancel removes the notification when it is tapped.
        notificationManager.notify(NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(colorIcon(context)))
                .setContentTitle(context.getString(R.string.notificationTitle))
                .setContentText(context.getString(R.string.notificationContent))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notificationContent)))
                .setSound(uri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Reads night mode from preferences rather than MainActivity.nightMode, so it works even when
     * loadSettings has not run in the process started by the alarm.
     */
    private int colorIcon(Context context) {
        boolean nightMode = SettingsApp.getPreferences(context).getBoolean(SettingsActivity.NIGHT_MODE_SETTINGS, false);
        if (nightMode) {
            return R.color.colorAccentThemDark;
        } else {
            return R.color.colorAccentThemLight;
        }
    }
}
