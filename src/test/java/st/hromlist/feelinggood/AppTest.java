/*
 * Gives the app's tests a shared reset and a small set of helpers. freshProcess runs before every
 * test: it clears static state and marks the introduction as seen. The helpers start the main
 * screen, choose drawer items, follow started activities, tap views and answer the checklist,
 * running the main looper wherever posted work must finish before the test checks the result.
 */
package st.hromlist.feelinggood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import st.hromlist.feelinggood.fragments.AutomaticThoughtsFragment;
import st.hromlist.feelinggood.fragments.RationalResponseFragment;
import st.hromlist.feelinggood.fragments.SessionListFragment;
import st.hromlist.feelinggood.fragments.SettingsFragment;
import st.hromlist.feelinggood.fragments.ViolationsCognitionFragment;
import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.SettingsApp;

/**
 * Base of the app's tests: the app keeps its settings and lists in static fields, which outlive a
 * test in Robolectric's sandbox, so each test starts them afresh, as a new process would, with the
 * introduction already seen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.mainListSession = null;
        MainActivity.themeId = 0;
        MainActivity.nightMode = false;
        MainActivity.nightModeRecreateMainActivity = false;
        MainActivity.numberSessions = 0;
        PinCodeActivity.pinCode = false;
        PinCodeActivity.pinCodeConfirmed = false;
        PinCodeActivity.isShowPinCode = false;
        PinCodeActivity.pinCodeVibration = false;
        HistoryActivity.depressionHistories = null;
        SessionActivity.saveMainList = false;
        SessionActivity.editAutomaticThoughts = false;
        SessionActivity.editRationalResponse = false;
        SessionActivity.visibleKey = false;
        ViolationsCognitionFragment.editViolationsCognition = false;
        SettingsFragment.changeSummaryPinCode = false;
        AdMobAdaptiveBannerObserver.inEEA = null;
        // setStatic uses reflection to reach fields the tests do not assign by name: the consent
        // status, the cached default preferences and, below, each fragment's instance field.
        setStatic(AdMobAdaptiveBannerObserver.class, "consentStatus", null);
        setStatic(SettingsApp.class, "preferencesDefault", null);
        for (Class<?> c : new Class<?>[]{SessionListFragment.class, AutomaticThoughtsFragment.class,
                ViolationsCognitionFragment.class, RationalResponseFragment.class}) {
            setStatic(c, "instance", null);
        }
        // commit writes synchronously, unlike apply, so the flag is stored before any screen
        // starts. With it false, the main screen stays open instead of handing over to the
        // introduction.
        SettingsApp.getPreferences(app).edit().putBoolean(MainActivity.INTRODUCTION, false).commit();
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        // setAccessible lets private fields be written, and a null target is how Field.set writes
        // a static field.
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so posted work such as dialogs and fragment
        // transactions is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the given activity has just asked for, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the next intent the activity started; if there is none, the call on getComponent
        // fails the test. It checks that the intent names the expected screen, then builds that
        // screen from the same intent so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Indexed by the answer's points from 0 to 4, so ANSWER[x] is the button worth x points; this
     * is what the score sums in DepressionTest rely on.
     */
    protected static final int[] ANSWER = {R.id.depression_button_answer_0, R.id.depression_button_answer_1,
            R.id.depression_button_answer_2, R.id.depression_button_answer_3, R.id.depression_button_answer_4};

    protected static boolean tap(Activity a, int id) {
        // Returns performClick's result, which is true only when a click listener was attached and
        // called.
        return a.findViewById(id).performClick();
    }

    /** Answers the checklist's questions from the one shown, pressing forward after each. */
    protected static void answer(Activity d, int... answers) {
        // Each answer is one tap on the answer button and one on forward, and the test fails as
        // soon as either tap reports no listener.
        for (int x : answers) {
            Assert.assertTrue(tap(d, ANSWER[x]));
            Assert.assertTrue(tap(d, R.id.depression_button_move_right));
        }
    }

    protected SharedPreferences prefs() {
        // These are the same preferences the app reads through SettingsApp, so tests can set flags
        // before starting screens and read back what the app stored.
        return SettingsApp.getPreferences(app);
    }

    /** Starts the app's main screen, as a tap on the launcher icon does. */
    protected static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Chooses the drawer's item with the given id. */
    protected static void nav(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav);
        // Calls the activity's handler directly with the menu's own item and requires that it
        // report the selection as handled.
        Assert.assertTrue(main.onNavigationItemSelected(nav.getMenu().findItem(id)));
        idle();
    }
}
