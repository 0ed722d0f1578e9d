/*
 * Shows the checklist instructions from a string resource in a plain alert dialog with one Back
 * button that only dismisses it; it has no state and no listener.
 */
package st.hromlist.feelinggood.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.CommonMethods;

public class DialogInstruction extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, which cannot happen while the
        // dialog is being created by its host.
        String instruction = requireActivity().getString(R.string.depression_instructions_message_top);
        return new AlertDialog.Builder(getActivity(), CommonMethods.getIdDialogTheme()).
                setMessage(instruction).setPositiveButton(R.string.dialog_back, null).create();
    }
}
