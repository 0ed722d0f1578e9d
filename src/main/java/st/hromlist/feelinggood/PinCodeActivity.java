/*
 * Shows a four-digit PIN pad in one of two modes picked by an intent extra: setting up or turning
 * off the app's PIN, or checking the PIN on a lock screen. In setup mode the code is typed twice,
 * and a match stores its Arrays.hashCode in preferences and turns the lock on. In check mode one
 * entry is hashed and compared with the stored value. A single counter drives the circles, the
 * title and which array takes the next digit. Static flags and static methods let other screens
 * decide when to show the lock screen and record that it was passed.
 */
package st.hromlist.feelinggood;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import java.util.Arrays;

import st.hromlist.feelinggood.fragments.SettingsFragment;
import st.hromlist.feelinggood.lifecycle.PinCodeBackgroundListener;
import st.hromlist.feelinggood.myclass.SettingsApp;

public class PinCodeActivity extends AppCompatActivity {

    /**
     * Preference keys for the lock switch, the vibration switch and the stored hash of the PIN.
     */
    public static final String PIN_CODE_SETTINGS = "PIN_CODE_SETTINGS";
    public static final String PIN_CODE_VIBRATION_SETTINGS = "PIN_CODE_VIBRATION_SETTINGS";
    public static final String HASH_PIN_CODE = "HASH_PIN_CODE";

    /**
     * Intent extra key; its value is one of the two mode tags below, and a missing extra means
     * setup mode.
     */
    public static final String TAG_PIN_CODE = "TAG_PIN_CODE";
    public static final String TAG_ENTER_PIN_CODE = "TAG_ENTER_PIN_CODE";
    public static final String TAG_CONFIRM_PIN_CODE = "TAG_CONFIRM_PIN_CODE";

    private String tag;

    /**
     * Static flags shared with other screens: pinCode means a PIN is set and the lock is active.
     */
    public static boolean pinCode;
    public static boolean pinCodeVibration;
    /**
     * Arrays.hashCode of the saved PIN digits; only the hash is stored, never the digits.
     */
    public static int hashPinCode;

    private ImageView iconPinCode;
    private TextView title;
    private ImageView buttonSwitch;
    private Drawable activeCircle;
    private Drawable inactiveCircle;
    private Animation incorrectPinCode;
    private View circleOne;
    private View circleTwo;
    private View circleThree;
    private View circleFour;
    private TextView buttonOne;
    private TextView buttonTwo;
    private TextView buttonThree;
    private TextView buttonFour;
    private TextView buttonFive;
    private TextView buttonSix;
    private TextView buttonSeven;
    private TextView buttonEight;
    private TextView buttonNine;
    private TextView buttonZero;
    private ImageView buttonRemove;

    private final float pinCodePanelOn =  1.0f;
    private final float pinCodePanelOff = 0.5f;

    /**
     * First entry, and in check mode the only entry; verifiedPinCode holds the repeated entry in
     * setup mode.
     */
    private int[] enteredPinCode = new int[4];
    private int[] verifiedPinCode = new int[4];

    /**
     * 1-based input position: 1 to 4 for the first entry's digits, 5 to 8 for the repeat, and 5 or
     * 9 when an entry is complete.
     */
    private int count = 1;

    /**
     * isShowPinCode stops a second lock screen from starting while one is pending;
     * pinCodeConfirmed records that the check was passed.
     */
    public static boolean isShowPinCode = false;
    public static boolean pinCodeConfirmed = false;

    /**
     * State of the on-screen switch; it becomes true before any PIN exists, while pinCode becomes
     * true only after a matching repeat is saved.
     */
    private boolean internalPinCode;

    private Vibrator vibrator;

    private final String TAG_VIBRATION_ONE_SHORT = "TAG_VIBRATION_ONE_SHORT";
    private final String TAG_VIBRATION_TWO_SHORT = "TAG_VIBRATION_TWO_SHORT";

    /**
     * Bundle keys used to restore the entry progress after the activity is recreated.
     */
    private final String INTERNAL_PIN_CODE = "INTERNAL_PIN_CODE";
    private final String COUNT = "COUNT";
    private final String ENTERED_PIN_CODE = "ENTERED_PIN_CODE";
    private final String VERIFIED_PIN_CODE = "VERIFIED_PIN_CODE";

    /**
     * One static observer instance, so the add and remove calls below refer to the same object.
     */
    private static final PinCodeBackgroundListener pinCodeBackgroundListener = new PinCodeBackgroundListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Settings are loaded first so that MainActivity.themeId is current, and the theme is set
        // before super.onCreate and setContentView so the layout uses it.
        SettingsApp.loadSettings(this);
        setTheme(MainActivity.themeId);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);


        tag = getIntent().getStringExtra(TAG_PIN_CODE);
        if (tag == null) tag = TAG_ENTER_PIN_CODE;

        iconPinCode = findViewById(R.id.icon_pin_code);

        buttonSwitch = findViewById(R.id.pin_code_switch);

        title = findViewById(R.id.title_pin_code);
        circleOne = findViewById(R.id.pin_code_circle_one);
        circleTwo = findViewById(R.id.pin_code_circle_two);
        circleThree = findViewById(R.id.pin_code_circle_three);
        circleFour = findViewById(R.id.pin_code_circle_four);

        buttonOne = findViewById(R.id.pin_code_number_one);
        buttonTwo = findViewById(R.id.pin_code_number_two);
        buttonThree = findViewById(R.id.pin_code_number_three);
        buttonFour = findViewById(R.id.pin_code_number_four);
        buttonFive = findViewById(R.id.pin_code_number_five);
        buttonSix = findViewById(R.id.pin_code_number_six);
        buttonSeven = findViewById(R.id.pin_code_number_seven);
        buttonEight = findViewById(R.id.pin_code_number_eight);
        buttonNine = findViewById(R.id.pin_code_number_nine);
        buttonZero = findViewById(R.id.pin_code_number_zero);
        buttonRemove = findViewById(R.id.pin_code_number_remove);

        activeCircle = ContextCompat.getDrawable(this, R.drawable.pin_code_circle_active);
        inactiveCircle = ContextCompat.getDrawable(this, R.drawable.pin_code_circle_inactive);
        incorrectPinCode = AnimationUtils.loadAnimation(this, R.anim.pin_code_anim_shake);

        // A fresh start reads the switch states from preferences; a recreation restores the
        // partial entry and relights its circles instead.
        if (savedInstanceState == null) {
            internalPinCode = SettingsApp.getPreferences(this).getBoolean(PIN_CODE_SETTINGS, false);
            pinCodeVibration = SettingsApp.getPreferences(this).getBoolean(PIN_CODE_VIBRATION_SETTINGS, false);
        } else {
            internalPinCode = savedInstanceState.getBoolean(INTERNAL_PIN_CODE);
            count = savedInstanceState.getInt(COUNT);
            enteredPinCode = savedInstanceState.getIntArray(ENTERED_PIN_CODE);
            verifiedPinCode = savedInstanceState.getIntArray(VERIFIED_PIN_CODE);
            // Only the circles are redrawn here; the title and the switch are set by the calls
            // below, which read the restored count.
            reestablishProgress();
        }

        setButtonListener();
        setTitlePin();
        setButtonSwitch();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INTERNAL_PIN_CODE, internalPinCode);
        outState.putInt(COUNT, count);
        outState.putIntArray(ENTERED_PIN_CODE , enteredPinCode);
        outState.putIntArray(VERIFIED_PIN_CODE , verifiedPinCode);
    }

    @Override
    public void onBackPressed() {
        // In check mode Back opens the launcher's home screen rather than returning to the
        // activity under the lock screen.
        if (tag.equals(TAG_ENTER_PIN_CODE)) {
            super.onBackPressed();
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Turning the switch on only enables the pad; nothing is saved until a new PIN is entered
     * twice and matches. Turning it off also clears any saved lock, if one was active.
     */
    private void pinCodeSwitch() {
        if (internalPinCode) {
            // выключаем
            internalPinCode = false;

            buttonSwitch.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_pin_code_off_24));
            resetProgress();
            pinCodePanelAlpha(pinCodePanelOff);
            clickableButton(false);
            title.setText(R.string.pin_code_off);

            if (pinCode) {
                removePinCodeBackgroundListener();
                pinCode = false;

                SettingsApp.getPreferences(this).edit()
                        .putBoolean(PIN_CODE_SETTINGS, false)
                        .apply();

                // Tells the settings screen to refresh its PIN summary.
                SettingsFragment.changeSummaryPinCode = true;
            }
        } else {
            // включаем
            internalPinCode = true;

            buttonSwitch.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_pin_code_on_24));
            pinCodePanelAlpha(pinCodePanelOn);
            clickableButton(true);
            title.setText(R.string.pin_code_enter_new);
        }
    }

    /**
     * Circles are cleared only if some were lit, and the title goes back to the first prompt only
     * if the repeat phase had started (count above 4).
     */
    private void resetProgress() {
        if (count > 1) {
            circleOne.setBackground(inactiveCircle);
            circleTwo.setBackground(inactiveCircle);
            circleThree.setBackground(inactiveCircle);
            circleFour.setBackground(inactiveCircle);
        }
        if (count > 4) {
            title.setText(R.string.pin_code_enter_new);
        }

        count = 1;
    }

    /**
     * Relights one circle per digit already typed, for example count 3 lights circles one and two.
     * Count 5 lights none, because the circles were cleared when the first entry finished. The
     * fourth circle is never lit here, because a completed group either moves on or resets.
     */
    private void reestablishProgress() {
        if (count <= 4) {

            if (count > 1) circleOne.setBackground(activeCircle);
            if (count > 2) circleTwo.setBackground(activeCircle);
            if (count > 3) circleThree.setBackground(activeCircle);

        } else if (count >= 6) {

            circleOne.setBackground(activeCircle);
            if (count > 6) circleTwo.setBackground(activeCircle);
            if (count > 7) circleThree.setBackground(activeCircle);


        }
    }

    /**
     * Each branch is guarded by count, so digits beyond the expected length are ignored. For
     * example, in check mode a fifth press does nothing.
     */
    private void enterNumber(int number) {
        if (count < 5 && tag.equals(TAG_CONFIRM_PIN_CODE)) {

            setNumber(enteredPinCode, number);
            if (count == 5) {

                // The stored hash defaults to 0 when no PIN has been saved.
                hashPinCode = PreferenceManager.getDefaultSharedPreferences(this).getInt(HASH_PIN_CODE, 0);

                // For example, digits 1,2,3,4 hash as ((((1·31+1)·31+2)·31+3)·31+4) = 955331, and
                // this is compared with the saved integer.
                if (Arrays.hashCode(enteredPinCode) == hashPinCode) {
                    pinCodeEqual(R.string.pin_code_confirm);
                } else {
                    vibrate(TAG_VIBRATION_TWO_SHORT);
                    pinCodeNoEqual(R.string.pin_code_confirm);
                }

            }

        } else if (count < 5 && tag.equals(TAG_ENTER_PIN_CODE)) {

            setNumber(enteredPinCode, number);
            if (count == 5) {
                // First entry done: the pad is locked briefly, then the circles clear and the
                // title asks for the repeat, with count now 5.
                inactiveCircle(R.string.pin_code_confirm_new);
            }

        } else if (count < 9 && tag.equals(TAG_ENTER_PIN_CODE)) {

            setNumber(verifiedPinCode, number);
            // Count 9 means four repeat digits have been typed, and the two arrays are compared
            // element by element.
            if (count == 9) {
                if (Arrays.equals(enteredPinCode, verifiedPinCode)) {
                    pinCodeEqual(R.string.pin_code_enter_new);
                } else {
                    pinCodeNoEqual(R.string.pin_code_enter_new);
                }
            }

        }
    }

    /**
     * Positions 1 to 4 and 5 to 8 map to the same array slot and circle, so both phases reuse the
     * four circles. The counter always advances, even when no case matches.
     */
    private void setNumber(int[] code, int number) {
        switch (count) {
            case 1:
            case 5:
                code[0] = number;
                circleOne.setBackground(activeCircle);
                break;
            case 2:
            case 6:
                code[1] = number;
                circleTwo.setBackground(activeCircle);
                break;
            case 3:
            case 7:
                code[2] = number;
                circleThree.setBackground(activeCircle);
                break;
            case 4:
            case 8:
                code[3] = number;
                circleFour.setBackground(activeCircle);
                break;
        }
        count++;
    }

    /**
     * The circle for the last typed digit is cleared (the one for position count-1); the digit
     * stays in its array until it is overwritten.
     */
    private void remove() {
        if (count > 1) {
            vibrate(TAG_VIBRATION_ONE_SHORT);
            switch (count) {
                case 2:
                case 6:
                    circleOne.setBackground(inactiveCircle);
                    break;
                case 3:
                case 7:
                    circleTwo.setBackground(inactiveCircle);
                    break;
                case 4:
                case 8:
                    circleThree.setBackground(inactiveCircle);
                    break;
                case 5:
                case 9:
                    circleFour.setBackground(inactiveCircle);
                    break;
            }
            // Count 5 is not stepped back, so once the repeat phase starts the first entry cannot
            // be edited; only its fourth circle is cleared.
            if (count != 5) {
                count--;
            }
        }
    }

    /**
     * The title resource id tells which mode finished: pin_code_enter_new means a new PIN was
     * confirmed, and pin_code_confirm means the lock-screen check passed.
     */
    private void pinCodeEqual(int titleId) {
        switch (titleId) {
            case R.string.pin_code_enter_new:
                // ввод
                hashPinCode = Arrays.hashCode(enteredPinCode);
                SettingsApp.getPreferences(this).edit()
                        .putInt(HASH_PIN_CODE, hashPinCode)
                        .putBoolean(PIN_CODE_SETTINGS, true)
                        .apply();
                SettingsFragment.changeSummaryPinCode = true;

                // The toast shows the new digits once, appended after the message text.
                StringBuilder toast = new StringBuilder(getString(R.string.toast_pin_code_set));
                for (int i : enteredPinCode) {
                    toast.append(i);
                }
                Toast.makeText(this, toast.toString(), Toast.LENGTH_LONG).show();
                pinCode = true;

                // The background observer is added once a PIN is saved, and removed again when the
                // switch turns the lock off.
                addPinCodeBackgroundListener();

                exitPinCode();
                break;
            case R.string.pin_code_confirm:
                // проверка
                isShowPinCode = false;

                exitPinCode();
                break;
        }
    }

    private void exitPinCode() {
        // This sets the flag only when pinCode is true, which both branches of pinCodeEqual
        // guarantee before calling.
        confirmed(true);
        finish();
    }

    private void pinCodeNoEqual(int titleId) {
        iconPinCode.startAnimation(incorrectPinCode);
        inactiveCircle(titleId);
        // The counter is reset at once, while the circles clear 500 ms later. Meanwhile the pad is
        // not clickable, so no digit can land in the old state.
        count = 1;
    }

    /**
     * The pad is disabled first and re-enabled in the delayed task on the main thread. The
     * check-mode title is kept, because it never changes.
     */
    private void inactiveCircle(int titleId) {
        clickableButton(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (circleOne != null) {
                if (titleId != R.string.pin_code_confirm) title.setText(titleId);
                circleOne.setBackground(inactiveCircle);
                circleTwo.setBackground(inactiveCircle);
                circleThree.setBackground(inactiveCircle);
                circleFour.setBackground(inactiveCircle);
                clickableButton(true);
            }
        }, 500);
    }

    /**
     * In setup mode, count decides between the first prompt and the repeat prompt, so the right
     * title comes back after recreation.
     */
    private void setTitlePin() {
        switch (tag) {
            case TAG_CONFIRM_PIN_CODE:
                title.setText(R.string.pin_code_confirm);
                break;
            case TAG_ENTER_PIN_CODE:
                if (internalPinCode) {
                    if (count < 5) {
                        title.setText(R.string.pin_code_enter_new);
                    } else {
                        title.setText(R.string.pin_code_confirm_new);
                    }
                } else {
                    title.setText(R.string.pin_code_off);
                }
                break;
        }
    }

    /**
     * The switch is made visible only in setup mode. When it is off, the pad is dimmed and
     * disabled.
     */
    private void setButtonSwitch() {
        switch (tag) {
            case TAG_ENTER_PIN_CODE:
                buttonSwitch.setVisibility(View.VISIBLE);
                if (internalPinCode) {
                    buttonSwitch.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_pin_code_on_24));
                } else {
                    buttonSwitch.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_pin_code_off_24));
                    pinCodePanelAlpha(pinCodePanelOff);
                    clickableButton(false);
                }
                break;
        }
    }

    private void setButtonListener() {
        buttonOne.setOnClickListener(buttonListener);
        buttonTwo.setOnClickListener(buttonListener);
        buttonThree.setOnClickListener(buttonListener);
        buttonFour.setOnClickListener(buttonListener);
        buttonFive.setOnClickListener(buttonListener);
        buttonSix.setOnClickListener(buttonListener);
        buttonSeven.setOnClickListener(buttonListener);
        buttonEight.setOnClickListener(buttonListener);
        buttonNine.setOnClickListener(buttonListener);
        buttonZero.setOnClickListener(buttonListener);
        buttonRemove.setOnClickListener(buttonListener);
        buttonSwitch.setOnClickListener(buttonListener);
    }

    /**
     * Dims or restores the whole panel except the switch, which must stay usable to turn the PIN
     * back on.
     */
    private void pinCodePanelAlpha(float alpha) {
        iconPinCode.setAlpha(alpha);
        title.setAlpha(alpha);
        circleOne.setAlpha(alpha);
        circleTwo.setAlpha(alpha);
        circleThree.setAlpha(alpha);
        circleFour.setAlpha(alpha);
        buttonOne.setAlpha(alpha);
        buttonTwo.setAlpha(alpha);
        buttonThree.setAlpha(alpha);
        buttonFour.setAlpha(alpha);
        buttonFive.setAlpha(alpha);
        buttonSix.setAlpha(alpha);
        buttonSeven.setAlpha(alpha);
        buttonEight.setAlpha(alpha);
        buttonNine.setAlpha(alpha);
        buttonZero.setAlpha(alpha);
        buttonRemove.setAlpha(alpha);
    }

    /**
     * The switch is left out here too, so it keeps working while the digits are disabled.
     */
    private void clickableButton(Boolean activeButton) {
        buttonOne.setClickable(activeButton);
        buttonTwo.setClickable(activeButton);
        buttonThree.setClickable(activeButton);
        buttonFour.setClickable(activeButton);
        buttonFive.setClickable(activeButton);
        buttonSix.setClickable(activeButton);
        buttonSeven.setClickable(activeButton);
        buttonEight.setClickable(activeButton);
        buttonNine.setClickable(activeButton);
        buttonZero.setClickable(activeButton);
        buttonRemove.setClickable(activeButton);
    }

    /**
     * Digit presses vibrate here. Remove vibrates inside remove() only when there is a digit to
     * delete, and the switch does not vibrate.
     */
    private final View.OnClickListener buttonListener = v -> {
        int id = v.getId();
        if (id != R.id.pin_code_switch
                && id != R.id.pin_code_number_remove) {
            vibrate(TAG_VIBRATION_ONE_SHORT);
        }
        switch (id) {
            case R.id.pin_code_switch:
                pinCodeSwitch();
                break;
            case R.id.pin_code_number_one:
                enterNumber(1);
                break;
            case R.id.pin_code_number_two:
                enterNumber(2);
                break;
            case R.id.pin_code_number_three:
                enterNumber(3);
                break;
            case R.id.pin_code_number_four:
                enterNumber(4);
                break;
            case R.id.pin_code_number_five:
                enterNumber(5);
                break;
            case R.id.pin_code_number_six:
                enterNumber(6);
                break;
            case R.id.pin_code_number_seven:
                enterNumber(7);
                break;
            case R.id.pin_code_number_eight:
                enterNumber(8);
                break;
            case R.id.pin_code_number_nine:
                enterNumber(9);
                break;
            case R.id.pin_code_number_zero:
                enterNumber(0);
                break;
            case R.id.pin_code_number_remove:
                remove();
                break;
        }
    };

    /**
     * Nothing happens unless the vibration setting is on. The vibrator is looked up on first use
     * and cached; on API 31 and above it comes from VibratorManager, and on older versions from
     * the vibrator service.
     */
    private void vibrate(String vibrateOnOff) {
        if (pinCodeVibration) {
            if (vibrator == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    VibratorManager vibratorManager = (VibratorManager) getSystemService(VIBRATOR_MANAGER_SERVICE);
                    vibrator = vibratorManager.getDefaultVibrator();
                } else {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                }
            }
            if (vibrator != null) {
                switch (vibrateOnOff) {
                    // Вибрация один раз
                    case TAG_VIBRATION_ONE_SHORT:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150 , VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(150);
                        }
                        break;
                    // Вибрация два раза
                    case TAG_VIBRATION_TWO_SHORT:
                        long[] pattern = {100, 500, 100};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The repeat index -1 plays the pattern once without looping.
                            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                        } else {
                            vibrator.vibrate(pattern, -1);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts the lock screen only when a PIN is set, has not been passed yet, and no lock screen
     * is already pending. The pending flag is set before the activity starts and cleared after a
     * correct entry.
     */
    public static void showPinCodePanel(Context context) {
        if (pinCode && !pinCodeConfirmed && !isShowPinCode) {
            isShowPinCode = true;
            Intent intent = new Intent(context, PinCodeActivity.class);
            intent.putExtra(TAG_PIN_CODE, TAG_CONFIRM_PIN_CODE);
            context.startActivity(intent);
        }
    }

    /**
     * When no PIN is set, the call leaves pinCodeConfirmed unchanged.
     */
    public static void confirmed(boolean confirm) {
        if (pinCode) pinCodeConfirmed = confirm;
    }

    /**
     * The observer is attached to the process-wide lifecycle, not to this activity, so it keeps
     * working after the activity finishes.
     */
    public static void addPinCodeBackgroundListener() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(pinCodeBackgroundListener);
    }

    public static void removePinCodeBackgroundListener() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(pinCodeBackgroundListener);
    }
}
