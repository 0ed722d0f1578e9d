/*
 * Asks the user to confirm deleting one history entry. The entry's position travels in the
 * fragment tag, which must be the decimal text of an int. When Yes is pressed, the tag is parsed
 * and passed to the host activity, which must implement Listener.
 */
package st.hromlist.feelinggood.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.CommonMethods;

public class DialogHistoryDelete extends DialogFragment {

    public interface Listener{
        void onDialogPositiveClick(int position);
    }

    private Listener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.
                Builder(getActivity(), CommonMethods.getIdDialogTheme()).setMessage(R.string.dialog_message_delete_history).
                setPositiveButton(R.string.dialog_yes, (dialog, id) -> {
            // The tag is parsed only on Yes, so a bad tag shows up at click time. For example, tag
            // "3" gives position 3, while a null or non-numeric tag throws NumberFormatException.
            int position = Integer.parseInt(getTag());
            listener.onDialogPositiveClick(position);
                }).setNegativeButton(R.string.dialog_cancel, null)
        .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (Listener)context;
        } catch (ClassCastException e){
            throw new ClassCastException(context + "must implement DialogHistoryDelete");
        }
    }
}
