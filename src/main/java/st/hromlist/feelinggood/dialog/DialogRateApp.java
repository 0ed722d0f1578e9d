/*
 * Asks the user to rate the app with a RatingBar and an optional review field. A rating below 4
 * shows the field, and the positive button then mails the rating and review through
 * CommonMethods.sendMail. A rating of 4 or more hides the field and calls CommonMethods.rateApp
 * instead. The rating and any non-empty review are saved in the instance-state Bundle and restored
 * when the dialog is recreated.
 */
package st.hromlist.feelinggood.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.CommonMethods;

public class DialogRateApp extends DialogFragment {

    private RatingBar ratingBar;
    private TextInputLayout textInputLayout;
    private final String SELECT_RATING = "SELECT_RATING";
    private final String REVIEW = "REVIEW";

    /**
     * Listener For RatingBar
     * Ставится условие чтобы при рейтинге меньше 4 было отображено поле для отзыва
     */
    private final RatingBar.OnRatingBarChangeListener ratingBarChangeListener =
            (ratingBar, rating, fromUser) -> {
                // Example: 3.5 stars is below 4 and shows the review field, while 4.0 hides it.
                if (rating < 4) {
                    textInputLayout.setVisibility(View.VISIBLE);
                } else {
                    textInputLayout.setVisibility(View.GONE);
                }
            };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(),
                CommonMethods.getIdDialogTheme());
        View dialog = requireActivity().getLayoutInflater().inflate(R.layout.dialog_rate_app, null);
        ratingBar = dialog.findViewById(R.id.rate_app_rating_bar);
        textInputLayout = dialog.findViewById(R.id.rate_app_text_field);
        // The listener is attached before the saved rating is restored, so restoring a rating also
        // sets the review field's visibility.
        ratingBar.setOnRatingBarChangeListener(ratingBarChangeListener);

        if (savedInstanceState != null){
            ratingBar.setRating(savedInstanceState.getFloat(SELECT_RATING));
            // The key is written only for a non-empty review, so the empty default stands for "no
            // review saved".
            String review = savedInstanceState.getString(REVIEW, "");
            if (!review.equals("")){
                textInputLayout.getEditText().setText(review);
            }
        }

        builder.setView(dialog)
                .setPositiveButton(R.string.dialog_rate_app, (dialog1, which) -> {
                    // Uses the same threshold of 4 as the visibility listener, so the review field
                    // is visible exactly when the mail path is taken.
                    if (ratingBar.getRating() < 4) {
                        CommonMethods.sendMail(requireActivity(), getString(R.string.dialog_rate_app_mail_name), feedbackMail());
                    } else CommonMethods.rateApp(requireActivity());
                })
                .setNegativeButton(R.string.dialog_cancel, null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(SELECT_RATING, ratingBar.getRating());
        String review = textInputLayout.getEditText().getText().toString();
        if (!review.equals("")){
            outState.putString(REVIEW, review);
        }
    }

    /**
     * feedbackMail
     * @return Сообщение обратной связи в виде строки
     */
    private String feedbackMail() {
        // The rating is cast to int and so truncated, for example 3.5 becomes 3. Each value
        // follows its label string and ends with a newline.
        return getString(R.string.dialog_rate_app_mail_rating) +
                ((int) ratingBar.getRating()) + "\n" +
                getString(R.string.dialog_rate_app_mail_feedback) +
                textInputLayout.getEditText().getText() + "\n";
    }
}
