/*
 * One DialogFragment serves four dialogs, chosen by its fragment tag: a multi-choice list of
 * cognitive distortions, a confirmation for deleting a line, and an emotion-level picker for the
 * before and after values. The distortion dialog reads and writes the state of the
 * ViolationsCognitionFragment singleton directly. The other three report back to the host activity
 * through NoticeDialogListener. For the emotion-level dialogs, setLevelEmotions supplies the
 * starting value; a SeekBar and minus/plus buttons then change the shared levelEmotions field,
 * which the Save button reports.
 */
package st.hromlist.feelinggood.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.fragments.ViolationsCognitionFragment;
import st.hromlist.feelinggood.myclass.CommonMethods;

public class MyAlertDialog extends DialogFragment {

    /**
     * Cached in onCreateDialog so that onDestroy and onSaveInstanceState can branch on the same
     * tag.
     */
    private String tag;
    private final String VIOLATIONS = "VIOLATIONS";
    public static final String VIOLATIONS_COGNITION_TAG = "VIOLATIONS_COGNITION_TAG";
    public static final String AUTOMATIC_THOUGHTS_TAG = "AUTOMATIC_THOUGHTS_TAG";
    public static final String LEVEL_EMOTIONS_BEFORE_TAG = "LEVEL_EMOTIONS_BEFORE_TAG";
    public static final String LEVEL_EMOTIONS_AFTER_TAG = "LEVEL_EMOTIONS_AFTER_TAG";
    /**
     * Current emotion level in percent, kept between 0 and 100 by the seek bar and the buttons,
     * and passed to the listener on Save.
     */
    private int levelEmotions;
    private TextView levelEmotionsNumber;
    private SeekBar levelEmotionsSeek;
    /**
     * Checked state of each distortion item, changed in place as boxes are ticked; it is set only
     * for the distortion tag.
     */
    private boolean[] violationsArray;

    /**
     * Listener
     */
    private MyAlertDialog.NoticeDialogListener mListener;

    public interface NoticeDialogListener {
        void onDialogPositiveClickDeleteLine(DialogFragment dialog);
        void onDialogPositiveClickLevelEmotions(DialogFragment dialog, int levelEmotions);
    }

    /**
     * Must be called before the dialog is created. The value is not saved to the Bundle, so a
     * recreated dialog starts from 0.
     */
    public void setLevelEmotions(int levelEmotions) {
        this.levelEmotions = levelEmotions;
    }

    /**
     * Listener For Level Emotions
     */
    private final SeekBar.OnSeekBarChangeListener mListenerLevelEmotions = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and also for setProgress calls from the buttons, so the
                // percent label always matches the bar.
                levelEmotions = progress;
                setTextLevelEmotions(levelEmotions);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        tag = getTag();
        if (tag != null){
            // After recreation the in-progress selection comes from the Bundle. On first show it
            // is taken from the distortion fragment, so the list opens with the current choices.
            if (savedInstanceState != null){
                if (tag.equals(VIOLATIONS_COGNITION_TAG)){
                    violationsArray = savedInstanceState.getBooleanArray(VIOLATIONS);
                }
            }else {
                if (tag.equals(VIOLATIONS_COGNITION_TAG)){
                    violationsArray = ViolationsCognitionFragment.getInstance().getViolationsArray();
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), CommonMethods.getIdDialogTheme());
        // A tag that matches none of the cases gets no content or positive button, only Cancel.
        switch (tag) {
            case VIOLATIONS_COGNITION_TAG:
                builder.setTitle(getString(R.string.dialog_title_cognitive_distortion));
                // The boolean array must be as long as violations_cognition_array; each tick or
                // untick sets the matching element.
                builder.setMultiChoiceItems(R.array.violations_cognition_array, violationsArray, (dialog, which, isChecked) -> violationsArray[which] = isChecked);
                break;
            case AUTOMATIC_THOUGHTS_TAG:
                builder.setMessage(getString(R.string.dialog_line_delete));
                break;
            case LEVEL_EMOTIONS_BEFORE_TAG:
                builder.setMessage(getString(R.string.dialog_level_emotions_before)).setView(levelEmotionsDialog());
                break;
            case LEVEL_EMOTIONS_AFTER_TAG:
                builder.setMessage(getString(R.string.dialog_level_emotions_after)).setView(levelEmotionsDialog());
                break;
        }
        switch (tag) {
            case VIOLATIONS_COGNITION_TAG:
                builder.setPositiveButton(getString(R.string.dialog_save), (dialog, which) -> {
                    // The edit flag is cleared before the new selection is stored and the list
                    // adapter is refreshed.
                    ViolationsCognitionFragment.editViolationsCognition = false;
                    ViolationsCognitionFragment.getInstance().setViolationsArray(violationsArray);
                    ViolationsCognitionFragment.getInstance().notifyViolationsAdapter();
                });
                break;
            case AUTOMATIC_THOUGHTS_TAG:
                builder.setPositiveButton(getString(R.string.dialog_yes), (dialog, which)
                        -> mListener.onDialogPositiveClickDeleteLine(this));
                break;
            case LEVEL_EMOTIONS_BEFORE_TAG:
            case LEVEL_EMOTIONS_AFTER_TAG:
                builder.setPositiveButton(getString(R.string.dialog_save), (dialog, which) ->
                mListener.onDialogPositiveClickLevelEmotions(this, levelEmotions));
                break;
        }
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        // Runs on every destruction, including Cancel, dismissal by touching outside and
        // recreation, so the edit flag is cleared and the list refreshed even when nothing is
        // saved.
        if (tag.equals(VIOLATIONS_COGNITION_TAG)){
            ViolationsCognitionFragment.editViolationsCognition = false;
            ViolationsCognitionFragment.getInstance().notifyViolationsAdapter();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the distortion dialog keeps state across recreation; the emotion level is not
        // saved.
        if (tag.equals(VIOLATIONS_COGNITION_TAG)) {
            outState.putBooleanArray(VIOLATIONS, violationsArray);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mListener = (MyAlertDialog.NoticeDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement NoticeDialogListener");
        }
    }

    /**
     * Настройка View для Level Emotions
     */
    private View levelEmotionsDialog() {
        // The SeekBar's progress and the label are set before the change listener is attached, so
        // the label is filled in directly here rather than through the listener.
        @SuppressLint("InflateParams") View levelEmotions = requireActivity().getLayoutInflater().inflate(R.layout.dialog_level_emotions, null);
        levelEmotionsNumber = levelEmotions.findViewById(R.id.number_emotions);
        ImageView levelEmotionsButtonMinus = levelEmotions.findViewById(R.id.level_emotions_button_minus);
        ImageView levelEmotionsButtonPlus = levelEmotions.findViewById(R.id.level_emotions_button_plus);
        levelEmotionsSeek = levelEmotions.findViewById(R.id.level_emotions_seek_bar);
        levelEmotionsSeek.setProgress(this.levelEmotions);
        setTextLevelEmotions(this.levelEmotions);
        levelEmotionsSeek.setOnSeekBarChangeListener(mListenerLevelEmotions);
        levelEmotionsButtonMinus.setOnClickListener(onClickListener);
        levelEmotionsButtonPlus.setOnClickListener(onClickListener);
        return levelEmotions;
    }

    /**
     * Настройка Set Text для Level Emotions
     */
    @SuppressLint("SetTextI18n")
    private void setTextLevelEmotions(int levelEmotions) {
        levelEmotionsNumber.setText(levelEmotions + "%");
    }

    /**
     * Listener для Button Plus Minus
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.level_emotions_button_minus:
                        // Lowers the level only when it is between 1 and 100, so it never goes
                        // below 0; for example 37 becomes 36, and 0 stays 0.
                        if (levelEmotions > 0 && levelEmotions < 101) levelEmotions--;
                        break;
                    case R.id.level_emotions_button_plus:
                        // Raises the level only when it is between 0 and 99, so it never exceeds
                        // 100; for example 99 becomes 100, and 100 stays 100.
                        if (levelEmotions >= 0 && levelEmotions < 100) levelEmotions++;
                        break;
                }
            // setProgress also fires the seek listener, which writes back the same value, so the
            // bar, the field and the label stay in step.
            levelEmotionsSeek.setProgress(levelEmotions);
            setTextLevelEmotions(levelEmotions);
        }
    };
}
