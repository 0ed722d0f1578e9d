/*
 * Robolectric tests of the PIN lock: setting, changing and turning off a PIN from the settings
 * screen, the lock that MainActivity opens on start and again after the app has been in the
 * background, the Back key on the lock, and key vibration. The helpers press keypad views by id,
 * read the title and the four circles, and run the main looper forward so delayed work happens.
 * State passes between activities through the preferences from prefs() and the static
 * PinCodeActivity.pinCodeConfirmed. storePin must run before lockOnStart, because MainActivity
 * decides during setup whether to open the lock.
 */
package st.hromlist.feelinggood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.Arrays;

import st.hromlist.feelinggood.fragments.SettingsFragment;

public class PinCodeTest extends AppTest {
    /**
     * Indexed by digit, so KEYS[7] is the view of key 7; type() depends on this order from zero to
     * nine.
     */
    private static final int[] KEYS = {R.id.pin_code_number_zero, R.id.pin_code_number_one,
            R.id.pin_code_number_two, R.id.pin_code_number_three, R.id.pin_code_number_four,
            R.id.pin_code_number_five, R.id.pin_code_number_six, R.id.pin_code_number_seven,
            R.id.pin_code_number_eight, R.id.pin_code_number_nine};
    /**
     * Ordered left to right, so circles() reports "xxoo" when the first two are filled.
     */
    private static final int[] CIRCLES = {R.id.pin_code_circle_one, R.id.pin_code_circle_two,
            R.id.pin_code_circle_three, R.id.pin_code_circle_four};

    /** A PIN 1234 stored as the set-up stores it, as if set in an earlier run of the app. */
    private void storePin(boolean vibration) {
        // The PIN is kept only as this hash, so the tests check Arrays.hashCode of the digits,
        // never the digits. commit() writes synchronously, so an activity built right after
        // already reads these values.
        prefs().edit().putInt(PinCodeActivity.HASH_PIN_CODE, Arrays.hashCode(new int[]{1, 2, 3, 4}))
                .putBoolean(PinCodeActivity.PIN_CODE_SETTINGS, true)
                .putBoolean(PinCodeActivity.PIN_CODE_VIBRATION_SETTINGS, vibration).commit();
    }

    private static void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // '<' presses the remove key, and any other character is taken as a digit and used as
            // c - '0' into KEYS. For example "129<" presses 1, 2 and 9, then removes the 9. A
            // character outside '0'–'9' and '<' would index outside the array.
            a.findViewById(c == '<' ? R.id.pin_code_number_remove : KEYS[c - '0']).performClick();
        }
    }

    /** Lets time pass (the 500 ms reset of the circles, the 700 ms of ProcessLifecycleOwner). */
    private static void later() {
        // One second covers both delays named above, so tasks posted for either of them have run
        // when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The Back key, as the system delivers it. */
    private static void back(Activity a) {
        // Down then up, as a real press arrives, so handling on either the press or the release
        // sees a full Back key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_pin_code)).getText().toString();
    }

    /** The circles, as "x" for a filled one and "o" for an empty one. */
    private static String circles(Activity a) {
        // getDrawable returns a new Drawable on each call, so drawables from the same resource are
        // matched through their shared ConstantState and not by object identity.
        Object active = ContextCompat.getDrawable(a, R.drawable.pin_code_circle_active).getConstantState();
        StringBuilder s = new StringBuilder();
        for (int id : CIRCLES) {
            s.append(a.findViewById(id).getBackground().getConstantState() == active ? 'x' : 'o');
        }
        return s.toString();
    }

    private static boolean shaken(Activity a) {
        View icon = a.findViewById(R.id.icon_pin_code);
        // A set animation means the shake has started. It is cleared so that the next call reports
        // only a new shake.
        boolean started = icon.getAnimation() != null;
        icon.clearAnimation();
        return started;
    }

    private static Preference pinPreference(Activity settings) {
        // The preference with key "PIN_CODE_SETTINGS" carries the intent that the tests use to
        // open PinCodeActivity, and its summary shows on or off.
        SettingsFragment fragment = (SettingsFragment) ((SettingsActivity) settings)
                .getSupportFragmentManager().findFragmentById(R.id.container_fragment_settings);
        return fragment.findPreference("PIN_CODE_SETTINGS");
    }

    /** Starts MainActivity as the launcher does and follows it to the lock it opens. */
    private ActivityController<PinCodeActivity> lockOnStart(ActivityController<MainActivity> main) {
        // setup() takes MainActivity through create, start and resume. With a PIN stored, it has
        // by then asked for PinCodeActivity in confirm mode.
        main.setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PinCodeActivity.TAG_CONFIRM_PIN_CODE, next.getStringExtra(PinCodeActivity.TAG_PIN_CODE));
        // Same order as the system uses when one activity covers another: the old one is paused,
        // the new one is created and resumed, then the old one is stopped.
        main.pause();
        ActivityController<PinCodeActivity> lock = Robolectric.buildActivity(PinCodeActivity.class, next).setup();
        main.stop();
        return lock;
    }

    private static ShadowVibrator vibrator(Activity a) {
        // The default vibrator from VibratorManager, wrapped in its shadow, records the last
        // duration and pattern.
        Vibrator v = ((VibratorManager) a.getSystemService(Activity.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
        return shadowOf(v);
    }

    @Test
    public void setsPinFromSettings() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Preference preference = pinPreference(settings.get());
        assertEquals(app.getString(R.string.pin_code_off), preference.getSummary());
        settings.pause();
        // Settings is paused before the PIN screen is built and stopped after it, in the same
        // order lockOnStart uses.
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class, preference.getIntent()).setup().get();
        settings.stop();

        assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_code_switch).getVisibility());
        assertEquals(app.getString(R.string.pin_code_off), title(pin));
        // While the switch is off the keys don't react. Turning it on makes them clickable and
        // asks for a new PIN.
        assertFalse(pin.findViewById(R.id.pin_code_number_one).isClickable());
        pin.findViewById(R.id.pin_code_switch).performClick();
        assertTrue(pin.findViewById(R.id.pin_code_number_one).isClickable());
        assertEquals(app.getString(R.string.pin_code_enter_new), title(pin));

        // Four digits end the first entry. After the delay the screen asks for confirmation with
        // all circles empty.
        type(pin, "1234");
        later();
        assertEquals(app.getString(R.string.pin_code_confirm_new), title(pin));
        assertEquals("oooo", circles(pin));
        // A confirmation that differs shakes the icon and goes back to entering a new PIN, with
        // nothing stored and the screen left open.
        type(pin, "1235");
        assertTrue(shaken(pin));
        later();
        assertEquals(app.getString(R.string.pin_code_enter_new), title(pin));
        assertEquals("oooo", circles(pin));
        assertFalse(prefs().contains(PinCodeActivity.HASH_PIN_CODE));
        assertFalse(pin.isFinishing());

        // "129<" leaves 1 and 2, so "34" completes 1234 as the first entry.
        type(pin, "129<");
        assertEquals("xxoo", circles(pin));
        type(pin, "34");
        later();
        // A matching confirmation stores the hash, turns the setting on, shows the toast text
        // followed by the digits, and finishes.
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Arrays.hashCode(new int[]{1, 2, 3, 4}), prefs().getInt(PinCodeActivity.HASH_PIN_CODE, 0));
        assertTrue(prefs().getBoolean(PinCodeActivity.PIN_CODE_SETTINGS, false));
        assertEquals(app.getString(R.string.toast_pin_code_set) + "1234", ShadowToast.getTextOfLatestToast());

        // Returning to settings starts no lock, and the summary now reads on.
        settings.restart().resume();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.pin_code_on), pinPreference(settings.get()).getSummary());
    }

    @Test
    public void changesPinAndTurnsItOff() {
        storePin(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // Unlocking first makes the rest of the test run with the PIN already confirmed.
        type(lockOnStart(main).get(), "1234");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(app.getString(R.string.pin_code_on), pinPreference(settings.get()).getSummary());
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class,
                pinPreference(settings.get()).getIntent()).setup().get();
        // With a PIN already stored, this screen asks straight away for a new one and not for the
        // old one.
        assertEquals(app.getString(R.string.pin_code_enter_new), title(pin));
        type(pin, "5678");
        later();
        type(pin, "5678");
        assertTrue(pin.isFinishing());
        assertEquals(Arrays.hashCode(new int[]{5, 6, 7, 8}), prefs().getInt(PinCodeActivity.HASH_PIN_CODE, 0));

        settings.pause();
        pin = Robolectric.buildActivity(PinCodeActivity.class, pinPreference(settings.get()).getIntent()).setup().get();
        settings.stop();

        // Turning the switch off clears the setting at once, before the screen is left.
        pin.findViewById(R.id.pin_code_switch).performClick();
        assertFalse(prefs().getBoolean(PinCodeActivity.PIN_CODE_SETTINGS, true));
        assertEquals(app.getString(R.string.pin_code_off), title(pin));
        assertFalse(pin.findViewById(R.id.pin_code_number_one).isClickable());
        // Back finishes this screen. On the lock, Back goes home instead.
        back(pin);
        assertTrue(pin.isFinishing());
        settings.restart().resume();
        assertEquals(app.getString(R.string.pin_code_off), pinPreference(settings.get()).getSummary());

        // no PIN any more: leaving and coming back asks for nothing
        PinCodeActivity.pinCodeConfirmed = false;
        // With the setting off, a full pause, stop and restart still asks for nothing, even though
        // the confirmed flag is false.
        settings.pause().stop().restart();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
    }

    @Test
    public void setUpSurvivesRecreation() {
        // No intent is given, so the screen opens in its default mode, the one settings uses when
        // no PIN is set.
        ActivityController<PinCodeActivity> c = Robolectric.buildActivity(PinCodeActivity.class).setup();
        c.get().findViewById(R.id.pin_code_switch).performClick();
        type(c.get(), "12");
        // Recreation keeps the two digits typed so far.
        c.recreate();
        assertEquals("xxoo", circles(c.get()));
        type(c.get(), "34");
        later();
        type(c.get(), "1");
        // Recreation during the confirmation keeps both the step and the digit already typed.
        c.recreate();
        assertEquals(app.getString(R.string.pin_code_confirm_new), title(c.get()));
        assertEquals("xooo", circles(c.get()));
        type(c.get(), "234");
        assertTrue(c.get().isFinishing());
        assertTrue(prefs().getBoolean(PinCodeActivity.PIN_CODE_SETTINGS, false));
    }

    @Test
    public void asksForPinOnStartAndAfterBackground() {
        storePin(false);
        // Running the androidx.startup provider gives ProcessLifecycleOwner the start and stop
        // events it needs to notice the app going to the background.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        ActivityController<PinCodeActivity> lock = lockOnStart(main);
        PinCodeActivity pin = lock.get();
        assertEquals(app.getString(R.string.pin_code_confirm), title(pin));

        // A wrong PIN on the lock shakes the icon and clears the circles, but keeps the lock open
        // and unconfirmed.
        type(pin, "1235");
        assertTrue(shaken(pin));
        later();
        assertEquals("oooo", circles(pin));
        assertEquals(app.getString(R.string.pin_code_confirm), title(pin));
        assertFalse(pin.isFinishing());
        assertFalse(PinCodeActivity.pinCodeConfirmed);

        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertTrue(PinCodeActivity.pinCodeConfirmed);
        // The lock is paused, MainActivity comes back, and then the lock is stopped. After a
        // confirmed PIN no new lock is asked for.
        lock.pause();
        main.restart().resume();
        lock.stop().destroy();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // the app goes to the background: Home
        main.pause().stop();
        // After ProcessLifecycleOwner's delay the app counts as in the background and the
        // confirmation is dropped, so the next restart asks for the PIN again.
        later();
        assertFalse(PinCodeActivity.pinCodeConfirmed);
        main.restart();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), next.getComponent().getClassName());
        main.stop().destroy();
    }

    @Test
    public void backFromLockGoesHome() {
        storePin(false);
        PinCodeActivity pin = lockOnStart(Robolectric.buildActivity(MainActivity.class)).get();
        // Back on the lock starts the home screen instead of finishing, so the lock cannot be
        // skipped. The flag stays false.
        back(pin);
        Intent home = shadowOf(pin).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(pin.isFinishing());
        assertFalse(PinCodeActivity.pinCodeConfirmed);
    }

    @Test
    public void vibratesEachKeyAndWrongPinWhenOn() {
        storePin(true);
        PinCodeActivity pin = lockOnStart(Robolectric.buildActivity(MainActivity.class)).get();
        ShadowVibrator v = vibrator(pin);
        // Each key press vibrates for 150 ms. reset() clears the recorded values, so the next
        // check sees only the remove key.
        type(pin, "1");
        assertEquals(150, v.getMilliseconds());
        ShadowVibrator.reset();
        type(pin, "<");
        assertEquals(150, v.getMilliseconds());
        // A wrong PIN vibrates the pattern 100, 500, 100.
        type(pin, "1235");
        assertArrayEquals(new long[]{100, 500, 100}, v.getPattern());
    }

    @Test
    public void vibratesNothingWhenOff() {
        storePin(false);
        PinCodeActivity pin = lockOnStart(Robolectric.buildActivity(MainActivity.class)).get();
        ShadowVibrator v = vibrator(pin);
        // With vibration off, neither digits, the remove key nor a wrong PIN vibrate.
        type(pin, "1235");
        later();
        type(pin, "1<");
        assertEquals(0, v.getMilliseconds());
        assertNull(v.getPattern());
        assertFalse(v.isVibrating());
    }
}
