/*
 * Confirmation dialog for two destructive actions, chosen by the fragment tag passed to show():
 * deleting one session at a stored index, or clearing the whole session list. The caller sets the
 * index with setPosition before showing it, and onSaveInstanceState with onCreateDialog carry that
 * index across recreation. Both confirmations act through SessionListFragment's shared instance.
 * The clear action also resets the stored session counter in MainActivity and in preferences.
 */
package st.hromlist.feelinggood.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SettingsActivity;
import st.hromlist.feelinggood.fragments.SessionListFragment;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.JSONHelper;
import st.hromlist.feelinggood.myclass.SettingsApp;

public class MyAlertDialogDelete extends DialogFragment {

    public static final String DELETE_SESSION = "DELETE_SESSION";
    public static final String CLEAR_MAIN_LIST = "CLEAR_MAIN_LIST";

    private final String POSITION = "POSITION";
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The tag is the only input that selects the action. A null or unrecognised tag gives a
        // dialog with no message and only the cancel button.
        String currentState = getTag();

        // The value set through setPosition is lost when the dialog is recreated, so the saved
        // index replaces it.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(POSITION);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), CommonMethods.getIdDialogTheme());

        if (currentState != null) {
            switch (currentState) {

                case DELETE_SESSION:
                    builder.setMessage(R.string.dialog_title_delete_session);
                    builder.setPositiveButton(R.string.dialog_yes, (dialog, which) -> {
                        SessionListFragment.getInstance().deleteSession(position);
                    });
                    break;

                case CLEAR_MAIN_LIST:
                    builder.setMessage(R.string.dialog_message_clear_main_list);
                    builder.setPositiveButton(R.string.dialog_yes, (dialog, which) -> {
                        // If SessionListFragment has no live instance, getInstance returns null
                        // and the call throws. The fallback then clears
                        // MainActivity.mainListSession directly, writes it out through JSONHelper
                        // and shows the confirmation toast itself.
                        try {
                            SessionListFragment.getInstance().clearSessionList();
                        } catch (NullPointerException e) {
                            MainActivity.mainListSession.clear();
                            JSONHelper.exportToJSON(getActivity());
                            Toast.makeText(getActivity(), R.string.toast_session_list_cleared, Toast.LENGTH_SHORT).show();
                        }
                        // This runs after either path, so the session counter becomes zero both in
                        // memory and in preferences whenever the list is cleared.
                        MainActivity.numberSessions = 0;
                        SettingsApp.getPreferences(requireActivity()).edit()
                                .putInt(SettingsActivity.NUMBER_SESSIONS_SETTINGS, MainActivity.numberSessions)
                                .apply();

                    });
                    break;
            }
        }
        builder.setNegativeButton(R.string.dialog_cancel, null);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, position);
    }
}
