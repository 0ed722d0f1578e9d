/*
 * Dialog that lets the user type a new name for a session, prefilled with the current name, and
 * hands the result to the host activity. The caller sets the current name with setNameSession
 * before showing the dialog. The host must implement NoticeDialogListener, which onAttach checks,
 * and it receives the typed text on Save. The original name is kept in saved state so the prefill
 * survives recreation.
 */
package st.hromlist.feelinggood.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.CommonMethods;

public class MyAlertDialogRenameSession extends DialogFragment {
    private String nameSession;
    private EditText renameSession;
    private final String NAME_SESSION = "NAME_SESSION";
    private NoticeDialogListener mListener;

    public void setNameSession(String nameSession) {
        this.nameSession = nameSession;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable  Bundle savedInstanceState) {

        // This restores the name that the instance field loses on recreation. nameSession must be
        // non-null by the time setSelection runs, whether it comes from setNameSession or from
        // here.
        if (savedInstanceState != null) {
            nameSession = savedInstanceState.getString(NAME_SESSION);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), CommonMethods.getIdDialogTheme())

                .setTitle(R.string.toolbar_menu_rename_session)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_save, (dialog, which) -> {
                    // The text is read at click time, so the listener gets whatever the field
                    // holds then, which may be empty. nameSession itself is not updated.
                    String newNameSession = renameSession.getText().toString();
                    mListener.onDialogPositiveClickRenameSession(newNameSession);
                });

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rename_session, null);
        builder.setView(view);

        renameSession = view.findViewById(R.id.rename_session_edit);
        renameSession.requestFocus();
        renameSession.setText(nameSession);
        // This places the cursor after the last character, for example at index 5 for a
        // five-letter name.
        renameSession.setSelection(nameSession.length());

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(NAME_SESSION, nameSession);
    }

    public interface NoticeDialogListener {
        void onDialogPositiveClickRenameSession(String nameSession);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check runs at attach time, so a host activity without the listener fails here rather
        // than on the first Save click.
        try {
            mListener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement NoticeDialogListener");
        }
    }
}
