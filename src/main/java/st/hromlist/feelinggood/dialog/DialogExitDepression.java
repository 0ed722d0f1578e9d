/*
 * Asks the user to confirm leaving the checklist. Yes forwards the choice to the hosting activity
 * through Listener, and Cancel only dismisses the dialog. onAttach requires the host Context to
 * implement Listener, and it runs before onCreateDialog builds the buttons that call it.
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

public class DialogExitDepression extends DialogFragment {

    public interface Listener{
        void onDialogPositiveClick();
    }

    private Listener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.
                Builder(getActivity(), CommonMethods.getIdDialogTheme()).setMessage(R.string.dialog_message_exit_checklist)
                .setPositiveButton(R.string.dialog_yes, (dialog, id) -> listener.onDialogPositiveClick())
                .setNegativeButton(R.string.dialog_cancel, null).create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (DialogExitDepression.Listener)context;
        } catch (ClassCastException e){
            // Rethrows with a message that names the host, so a host missing the interface fails
            // as soon as the dialog attaches.
            throw new ClassCastException(context + "must implement DialogExitDepression");
        }
    }
}
