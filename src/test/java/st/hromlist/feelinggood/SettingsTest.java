/*
 * Robolectric tests for the Settings screen, driven the way a user reaches it: from the main
 * screen's toolbar or drawer, then back again. Each test checks the effects of one setting across
 * stored preferences, MainActivity's static fields, the exported JSON session file, the scheduled
 * alarm and posted notifications, and the permission request flow. open() sets the shared fields
 * main, settings and fragment, which pref() and dialog() then read. Where sessions are needed,
 * saved() has to run before open(), so that the screens start from the written file and counter.
 */
package st.hromlist.feelinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import st.hromlist.feelinggood.dialog.AlertDialogNotificationPermission;
import st.hromlist.feelinggood.dialog.MyAlertDialog;
import st.hromlist.feelinggood.fragments.EmptySessionFragment;
import st.hromlist.feelinggood.fragments.SessionListFragment;
import st.hromlist.feelinggood.fragments.SettingsFragment;
import st.hromlist.feelinggood.myclass.JSONHelper;
import st.hromlist.feelinggood.myclass.SessionData;
import st.hromlist.feelinggood.myclass.SessionDate;
import st.hromlist.feelinggood.notification.MyNotification;
import st.hromlist.feelinggood.notification.NotificationReceiver;

public class SettingsTest extends AppTest {
    /**
     * The runtime permission that ticking the reminder box requests; tickReminder() checks the
     * request for it and grants or denies it.
     */
    private static final String POST = Manifest.permission.POST_NOTIFICATIONS;
    /**
     * The controller is kept, not just the activity, so back() can restart and resume the same
     * main screen that open() paused and stopped.
     */
    private ActivityController<MainActivity> main;
    private SettingsActivity settings;
    /**
     * Refresh this after anything that recreates SettingsActivity (as nightMode does), or pref()
     * and dialog() act on a stale fragment.
     */
    private SettingsFragment fragment;

    /** Starts the app and opens Settings from the toolbar menu, as a user would. */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.tool_bar_menu_settings));
        settings = follow(main.get(), SettingsActivity.class);
        // Settings now covers the main screen, so it is paused and stopped here as the system
        // would do.
        main.pause().stop();
        fragment = frag(settings);
    }

    /** Back from Settings to the main screen, which is started and resumed again. */
    private MainActivity back() {
        settings.onBackPressed();
        // restart() before resume() because main was left stopped by open().
        main.restart().resume();
        idle();
        // The main screen is looked up again rather than taken from main.get(), because a theme
        // change may have recreated it.
        return resumed(MainActivity.class);
    }

    private static SettingsFragment frag(Activity a) {
        // Works only for a SettingsActivity; any other activity fails the cast.
        return (SettingsFragment) ((SettingsActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment_settings);
    }

    /** The live screen of the given kind, also after a recreate() that the test did not drive. */
    private static <T extends Activity> T resumed(Class<T> screen) {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            // Returns the first resumed, non-finishing instance; an activity that is already
            // finishing after a recreate() is skipped.
            if (screen.isInstance(a) && !a.isFinishing()) return screen.cast(a);
        }
        // No live screen of that kind fails the test, with the class as the message.
        throw new AssertionError(screen);
    }

    private Preference pref(String key) {
        // Gives null for an unknown key, so a wrong key shows up as a NullPointerException at the
        // caller.
        return fragment.findPreference(key);
    }

    private boolean stored(String key) {
        // The default is false, so a key that was never written reads as off.
        return prefs().getBoolean(key, false);
    }

    /** Saves sessions named A1..An and the counter, as earlier runs of the app would have. */
    private void saved(int n) {
        // Replaces the static list so the export writes exactly these n sessions.
        MainActivity.mainListSession = new java.util.ArrayList<>();
        for (int i = 1; i <= n; i++) {
            SessionData s = new SessionData("A" + i);
            s.setDateSession(new SessionDate().getFullDate());
            s.getAutomaticThoughts().add("thought" + i);
            // Each session gets one thought, one all-false boolean[10] row and one empty response,
            // so its three lists have the same length.
            s.getViolationsCognition().add(new boolean[10]);
            s.getRationalResponse().add("");
            MainActivity.mainListSession.add(s);
        }
        JSONHelper.exportToJSON(app);
        // The static list is cleared again, so only the exported file carries the sessions into
        // the screens under test.
        MainActivity.mainListSession = null;
        // The counter is set to 5 whatever n is; deleteAllSessions relies on it falling to 0, so
        // the next new session is "#1".
        prefs().edit().putInt(SettingsActivity.NUMBER_SESSIONS_SETTINGS, 5).commit();
    }

    private AlertDialog dialog(String tag) {
        // The idle lets pending fragment transactions commit before the lookup; a tag that is not
        // found throws a NullPointerException on d.
        idle();
        // Tag "" is looked up for both the notification-permission dialog and the time picker.
        DialogFragment d = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) d.getDialog();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /** Checks the one daily alarm to NotificationReceiver at hour:minute and returns it. */
    private ShadowAlarmManager.ScheduledAlarm alarmAt(int hour, int minute) {
        // Exactly one alarm must be scheduled; a second one, such as one left behind when the time
        // moves, fails here.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
        Calendar c = Calendar.getInstance();
        // Hour and minute are read in the default time zone; for example, the first tick gives
        // alarmAt(12, 0).
        c.setTimeInMillis(a.triggerAtTime);
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, c.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return a;
    }

    /** Ticks the reminder box and answers the system's permission request as the user would. */
    private void tickReminder(boolean grant) {
        pref(SettingsActivity.KEY_NOTIFICATION_SHOW_SETTINGS).performClick();
        idle();
        // Only the first requested permission is checked, and it must be POST.
        assertEquals(POST, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        if (grant) {
            // The app's permission state is set first, so a later permission check agrees with the
            // result delivered below.
            shadowOf(app).grantPermissions(POST);
        } else {
            shadowOf(app).denyPermissions(POST);
        }
        // The answer arrives as an activity result for the request intent, with matching name and
        // result arrays.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{POST})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        // Idling runs the work the result triggers, such as scheduling the alarm or adding a
        // dialog.
        idle();
    }

    @Test
    public void sendAllSessions() {
        saved(2);
        open();
        assertEquals(app.getString(R.string.menu_settings), settings.getTitle().toString());
        pref(SettingsActivity.SEND_SESSIONS_SETTINGS).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message text is passed as the assertion message, so a failure shows what was sent.
        assertTrue(text, text.contains("A1") && text.contains("thought1")
                && text.contains("A2") && text.contains("thought2"));
    }

    @Test
    public void emptyListOnlyToasts() {
        // Nothing is saved, so the session list is empty.
        open();
        pref(SettingsActivity.SEND_SESSIONS_SETTINGS).performClick();
        assertEquals(app.getString(R.string.session_list_empty), ShadowToast.getTextOfLatestToast());
        // Besides the toast, no share chooser is started.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Reset so the next assertion sees a toast from the delete action, not the one left over
        // from sending.
        ShadowToast.reset();
        pref(SettingsActivity.DELETE_SESSIONS_SETTINGS).performClick();
        idle();
        assertEquals(app.getString(R.string.session_list_empty), ShadowToast.getTextOfLatestToast());
        // No confirmation dialog is added when there is nothing to delete.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("CLEAR_MAIN_LIST"));
    }

    @Test
    public void deleteAllSessions() {
        saved(3);
        open();
        pref(SettingsActivity.DELETE_SESSIONS_SETTINGS).performClick();
        dialog("CLEAR_MAIN_LIST").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(app.getString(R.string.toast_session_list_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(JSONHelper.importFromJSON(app).isEmpty());
        // Counter 5 from saved() is back to 0.
        assertEquals(0, prefs().getInt(SettingsActivity.NUMBER_SESSIONS_SETTINGS, -1));
        MainActivity m = back();
        assertEquals(View.VISIBLE, m.findViewById(R.id.start_new_session).getVisibility());
        m.onNavigationItemSelected(new RoboMenuItem(R.id.nav_new_session));
        SessionActivity s = follow(m, SessionActivity.class);
        // After the reset, the next session is numbered 0 + 1, so its title starts with "#1 ".
        assertTrue(s.getTitle().toString(), s.getTitle().toString().startsWith("#1 "));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void deleteAllEmptiesTheSessionPane() {
        saved(2);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Opens session 1 in the pane, so the delete must replace what the pane shows.
        SessionListFragment.getInstance().onShowSession(1);
        idle();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.tool_bar_menu_settings));
        settings = follow(main.get(), SettingsActivity.class);
        // State is saved as the system does when the screen stops, which is the state the main
        // screen resumes from.
        main.pause().stop().saveInstanceState(new Bundle());
        fragment = frag(settings);
        pref(SettingsActivity.DELETE_SESSIONS_SETTINGS).performClick();
        dialog("CLEAR_MAIN_LIST").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the delete, the pane holds the empty placeholder instead of the session.
        assertTrue(back().getSupportFragmentManager().findFragmentById(R.id.session_fragment_container)
                instanceof EmptySessionFragment);
    }

    @Test
    public void deleteAllWithoutListScreen() {
        saved(1);
        // Settings is started on its own, with no main screen built in this test.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = frag(settings);
        pref(SettingsActivity.DELETE_SESSIONS_SETTINGS).performClick();
        dialog("CLEAR_MAIN_LIST").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.toast_session_list_cleared), ShadowToast.getTextOfLatestToast());
        // The static list must be emptied here, not left null, even though the main screen never
        // ran.
        assertTrue(MainActivity.mainListSession.isEmpty());
        assertTrue(JSONHelper.importFromJSON(app).isEmpty());
        assertEquals(0, prefs().getInt(SettingsActivity.NUMBER_SESSIONS_SETTINGS, -1));
    }

    @Test
    public void nightMode() {
        open();
        pref(SettingsActivity.NIGHT_MODE_SETTINGS).performClick();
        idle();
        assertTrue(MainActivity.nightMode);
        assertTrue(stored(SettingsActivity.NIGHT_MODE_SETTINGS));
        // The theme change recreates Settings, so the live instance is fetched again along with
        // its fragment.
        settings = resumed(SettingsActivity.class);
        assertEquals(R.style.AppThemeDark, settings.getThemeResId());
        fragment = frag(settings);
        assertTrue(((TwoStatePreference) pref(SettingsActivity.NIGHT_MODE_SETTINGS)).isChecked());

        MainActivity m = back();
        assertEquals(R.style.AppThemeDark, m.getThemeResId());
        // Returning to the main screen clears this flag.
        assertFalse(MainActivity.nightModeRecreateMainActivity);

        // The second visit comes from the navigation drawer, and switching the mode off gives the
        // light theme again.
        m.onNavigationItemSelected(new RoboMenuItem(R.id.nav_settings));
        settings = follow(m, SettingsActivity.class);
        fragment = frag(settings);
        pref(SettingsActivity.NIGHT_MODE_SETTINGS).performClick();
        idle();
        assertFalse(MainActivity.nightMode);
        assertFalse(stored(SettingsActivity.NIGHT_MODE_SETTINGS));
        assertEquals(R.style.AppThemeLight, resumed(SettingsActivity.class).getThemeResId());
    }

    @Test
    public void emotionPromptsOff() {
        open();
        pref(SettingsActivity.LEVEL_EMOTIONS_SETTINGS).performClick();
        assertFalse(MainActivity.levelEmotions);
        // Read with default true, so false proves a stored value rather than a missing key.
        assertFalse(prefs().getBoolean(SettingsActivity.LEVEL_EMOTIONS_SETTINGS, true));

        MainActivity m = back();
        m.onNavigationItemSelected(new RoboMenuItem(R.id.nav_new_session));
        SessionActivity s = follow(m, SessionActivity.class);
        idle();
        // No emotion-level dialog before the session starts, and none after it is left with Back;
        // Back then simply finishes the session.
        assertNull(s.getSupportFragmentManager().findFragmentByTag(MyAlertDialog.LEVEL_EMOTIONS_BEFORE_TAG));
        s.onBackPressed();
        idle();
        assertNull(s.getSupportFragmentManager().findFragmentByTag(MyAlertDialog.LEVEL_EMOTIONS_AFTER_TAG));
        assertTrue(s.isFinishing());
    }

    @Test
    public void reminderOnFiresAndOff() throws Exception {
        open();
        TwoStatePreference box = (TwoStatePreference) pref(SettingsActivity.KEY_NOTIFICATION_SHOW_SETTINGS);
        assertFalse(box.isChecked());
        tickReminder(true);
        assertTrue(box.isChecked());
        assertTrue(MainActivity.notificationShow);
        assertTrue(stored(SettingsActivity.KEY_NOTIFICATION_SHOW_SETTINGS));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(12, 0);

        // Firing the alarm delivers its intent to NotificationReceiver.
        alarms().fireAlarm(alarm);
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(NotificationReceiver.CHANNEL_ID, n.getChannelId());
        assertEquals(app.getString(R.string.notificationTitle), shadowOf(n).getContentTitle().toString());
        // Tapping the notification must open a MainActivity that, once set up, stays open.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, tap).setup().get().isFinishing());

        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(MainActivity.notificationShow);
        assertFalse(stored(SettingsActivity.KEY_NOTIFICATION_SHOW_SETTINGS));
        // Switching off cancels the alarm both in the alarm manager and as MyNotification reports
        // it.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(MyNotification.hasAlarm(app));

        // On again with the permission already given: no request, the alarm is back.
        box.performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(box.isChecked());
        alarmAt(12, 0);
    }

    @Test
    public void receiverPostsNothingWithoutChannelOrWhenBlocked() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        new NotificationReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(nm).size());
        MyNotification.startNotifyService(app);
        shadowOf(nm).setNotificationsEnabled(false);
        new NotificationReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void reminderPermissionRefused() {
        open();
        TwoStatePreference box = (TwoStatePreference) pref(SettingsActivity.KEY_NOTIFICATION_SHOW_SETTINGS);
        tickReminder(false);
        // A plain refusal shows no dialog and leaves the box unticked and no alarm.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag(""));
        assertFalse(box.isChecked());
        assertFalse(MainActivity.notificationShow);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // With the rationale reported true, a refusal still shows no dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(POST, true);
        tickReminder(false);
        assertFalse(box.isChecked());
        assertNull(fragment.getChildFragmentManager().findFragmentByTag(""));

        // Only a refusal with the rationale reported false brings up the
        // AlertDialogNotificationPermission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(POST, false);
        tickReminder(false);
        assertFalse(box.isChecked());
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("")
                instanceof AlertDialogNotificationPermission);
        dialog("").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // Its positive button opens this app's page in the system notification settings, and still
        // no alarm is set.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, open.getAction());
        assertEquals(app.getPackageName(), open.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderTime() throws Exception {
        open();
        Preference time = pref(SettingsActivity.KEY_NOTIFICATION_TIME_SETTINGS);
        time.performClick(); // reminder off: the time row is disabled
        idle();
        // Clicking while the reminder is off opens no picker and schedules nothing.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag(""));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        tickReminder(true);
        alarmAt(12, 0);
        assertEquals("12:00", time.getSummary().toString());
        time.performClick();
        AlertDialog d = dialog("");
        TimePicker picker = (TimePicker) shadowOf(d).getView();
        picker.setHour(7);
        picker.setMinute(5);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Hour 7 and minute 5 are shown zero-padded as "07:05".
        assertEquals("07:05", time.getSummary().toString());
        alarmAt(7, 5); // moved: still the one alarm
        assertEquals(7, prefs().getInt(SettingsActivity.KEY_NOTIFICATION_TIME_HOUR_SETTINGS, 0));
        assertEquals(5, prefs().getInt(SettingsActivity.KEY_NOTIFICATION_TIME_MINUTES_SETTINGS, 0));

        // Removes the alarm from the shadow's list, so the check below sees only what confirming
        // the dialog schedules.
        alarms().getNextScheduledAlarm();
        time.performClick();
        dialog("").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming with the time unchanged schedules nothing new, and the summary stays "07:05".
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("07:05", time.getSummary().toString());

        // A new process reads the stored time back.
        freshProcess();
        // After the new process, Settings is opened again so the summary is built from the stored
        // hour and minute.
        open();
        assertEquals("07:05", pref(SettingsActivity.KEY_NOTIFICATION_TIME_SETTINGS).getSummary().toString());
    }
}
