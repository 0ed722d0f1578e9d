/*
 * Schedules, detects and cancels the daily reminder alarm that broadcasts to NotificationReceiver.
 * All three operations build a PendingIntent with request code 0 around the same explicit Intent,
 * so they address the same alarm. startNotifyService creates the notification channel first, and
 * then sets a repeating RTC wakeup alarm at the hour and minute held in MainActivity.
 */
package st.hromlist.feelinggood.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;

public class MyNotification {

    public static void startNotifyService(Context context) {
        // The channel must exist before the alarm fires, because the receiver shows nothing on
        // Android O and later when the channel is missing.
        createNotificationChannel(context);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, MainActivity.notificationTimeHour);
        calendar.set(Calendar.MINUTE, MainActivity.notificationTimeMinutes);
        // Seconds are zeroed, but milliseconds keep their current value.
        calendar.set(Calendar.SECOND, 0);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // If the time has already passed today, the first alarm moves to tomorrow. For example, at
        // 14:00 with a 12:00 setting, the first alarm is tomorrow at 12:00; otherwise it would
        // fire immediately.
        if (calendar.before(Calendar.getInstance())) {

            calendar.add(Calendar.DATE, 1);

        }

        if (alarmManager != null) {
            // Repeats every INTERVAL_DAY from the first trigger and wakes the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, MyNotification.pendingIntent(context));
        }

    }


    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result means
     * one matching request code 0 and this Intent still exists.
     */
    public static boolean hasAlarm(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !(PendingIntent.getBroadcast(context, 0, MyNotification.intent(context),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null);
        } else {
            return !(PendingIntent.getBroadcast(context, 0, MyNotification.intent(context),
                    PendingIntent.FLAG_NO_CREATE) == null);
        }
    }


    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // The PendingIntent is cancelled too, so hasAlarm no longer finds one.
            PendingIntent pendingIntent = pendingIntent(context);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private static PendingIntent pendingIntent(Context context) {
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and makes a new one.
        // AlarmManager.cancel matches alarms by intent equality, so the new one still removes the
        // scheduled alarm.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getBroadcast(context, 0, MyNotification.intent(context), flag);
        } else
            return PendingIntent.getBroadcast(context, 0, MyNotification.intent(context), flag);

    }

    /**
     * An explicit Intent with no action or extras; matching depends only on the target component.
     */
    private static Intent intent(Context context) {
        return new Intent(context, NotificationReceiver.class);
    }


    /**
     * Channels exist only from Android O (API 26). Below that, the notification's own priority and
     * sound settings apply.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel_name);
            String description = context.getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(NotificationReceiver.CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }


}
