/*
 * Shows and edits the automatic-thoughts list of one session from MainActivity.mainListSession.
 * That session is the last one for a new session, or the one at the intent's index for an edit.
 * Edits and deletions take two steps: the adapter's context menu stores the chosen index in a
 * static field, then editAutomaticThoughts writes new text at that index, or
 * deleteAutomaticThoughts removes the item once the confirmation dialog has been opened. The
 * latest instance is exposed through getInstance, and deleteLinePosition is also read by
 * RationalResponseFragment.
 */
package st.hromlist.feelinggood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SessionActivity;
import st.hromlist.feelinggood.adapter.AutomaticThoughtsAdapter;
import st.hromlist.feelinggood.dialog.MyAlertDialog;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.SessionData;

public class AutomaticThoughtsFragment extends Fragment {

    /**
     * This field is public and static, so one value is shared across instances and classes.
     * editAutomaticThoughts writes at this index, and the value is saved across recreation.
     */
    public static int editPositionAutomaticThoughts;
    /**
     * Index chosen for deletion before the confirmation dialog opens. It is package-visible and
     * static because RationalResponseFragment.deleteRationalResponse removes at the same index.
     */
    static int deleteLinePosition;
    private AutomaticThoughtsAdapter automaticThoughtsAdapter;
    private ArrayList<String> automaticThoughtsList;
    private RecyclerView recyclerAutomaticThoughts;
    private NestedScrollView indicateAutomaticThought;
    private final String EDIT_POSITION_AUTOMATIC_THOUGHTS = "EDIT_POSITION_AUTOMATIC_THOUGHTS";
    private final String DELETE_AUTOMATIC_THOUGHTS_POSITION = "DELETE_THINK_POSITION";
    private SessionData sessionData;
    /**
     * Set in onCreate, so it refers to the most recently created fragment and is null until one
     * has been created.
     */
    private static AutomaticThoughtsFragment instance;

    public static synchronized AutomaticThoughtsFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        // The intent extra must be present, because a missing tag makes the equals call below
        // throw.
        String sessionTag = requireActivity().getIntent().getStringExtra(SessionActivity.SESSION_TAG);
        // The shared list is loaded here if nothing has loaded it yet, since the session lookup
        // below indexes into it.
        if (MainActivity.mainListSession == null) {
            MainActivity.loadMainListSession(getActivity());
        }
        if (sessionTag.equals(SessionActivity.SESSION_NEW)) {
            // A new session is taken to be the last entry, so with three sessions the one at index
            // 2 is used.
            sessionData = MainActivity.mainListSession.get(MainActivity.mainListSession.size() - 1);
        } else if (sessionTag.equals(SessionActivity.SESSION_EDIT)) {
            // This falls back to index 0 when the extra is missing.
            int positionSession = requireActivity().getIntent().getIntExtra(SessionFragment.POSITION_SESSION, 0);
            sessionData = MainActivity.mainListSession.get(positionSession);
        }
        // With any tag other than the two handled, sessionData stays null and this line throws.
        automaticThoughtsList = sessionData.getAutomaticThoughts();

        // Both static indexes are restored so a pending edit or delete still targets the same item
        // after recreation.
        if (savedInstanceState != null) {
            editPositionAutomaticThoughts = savedInstanceState.getInt(EDIT_POSITION_AUTOMATIC_THOUGHTS);
            deleteLinePosition = savedInstanceState.getInt(DELETE_AUTOMATIC_THOUGHTS_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_automatic_thoughts, container, false);
        recyclerAutomaticThoughts = view.findViewById(R.id.recycler_automatic_thoughts);
        indicateAutomaticThought = view.findViewById(R.id.indicate_automatic_thought);

        automaticThoughtsAdapter = new AutomaticThoughtsAdapter(requireActivity(), automaticThoughtsList);
        recyclerAutomaticThoughts.setAdapter(automaticThoughtsAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerAutomaticThoughts.setLayoutManager(layoutManager);

        automaticThoughtsAdapter.setContextMenuListener(new AutomaticThoughtsAdapter.ContextMenuListener() {
            @Override
            public void onClickEdit(int position) {
                // Clicks on an index past the end are ignored, for example a stale position after
                // the list has shrunk.
                if (position < automaticThoughtsList.size()) {
                    editPositionAutomaticThoughts = position;
                    SessionActivity.editAutomaticThoughts = true;
                    // The input field belongs to the activity's layout. If it is absent, the index
                    // and the edit flag are still set.
                    EditText editText = requireActivity().findViewById(R.id.edit_text);
                    if (editText != null) {
                        String textEdit = automaticThoughtsList.get(position);
                        editText.setText(textEdit);
                        editText.setSelection(textEdit.length());
                        // The soft keyboard is opened only when SessionActivity's flag says it is
                        // not already showing.
                        if (!SessionActivity.visibleKey) {
                            CommonMethods.showKey(requireActivity());
                        }
                    }
                    automaticThoughtsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClickDelete(int position) {
                if (position < automaticThoughtsList.size()) {
                    deleteLinePosition = position;
                    // Only the index is recorded here; the actual removal waits for the dialog.
                    openAlertDialog();
                }
            }
        });

        hideShowRecyclerList();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EDIT_POSITION_AUTOMATIC_THOUGHTS, editPositionAutomaticThoughts);
        outState.putInt(DELETE_AUTOMATIC_THOUGHTS_POSITION, deleteLinePosition);
    }

    public void addAutomaticThoughts(String thought) {
        automaticThoughtsList.add(thought);
        // The adapter is null before onCreateView runs. The item is still added to the list and
        // appears once the view is built.
        if (automaticThoughtsAdapter != null) {
            automaticThoughtsAdapter.notifyDataSetChanged();
            hideShowRecyclerList();
        }
    }

    public void editAutomaticThoughts(String text) {
        // This overwrites the item at the index stored by onClickEdit, so for [a, b, c] with index
        // 1 the list becomes [a, text, c]. The adapter must exist, so the view must already have
        // been created.
        automaticThoughtsList.set(editPositionAutomaticThoughts, text);
        automaticThoughtsAdapter.notifyItemChanged(editPositionAutomaticThoughts);
    }

    public void deleteAutomaticThoughts() {
        // This removes the item at the index stored by onClickDelete, and later items shift down
        // by one. The activity's input field must exist at this point.
        automaticThoughtsList.remove(deleteLinePosition);
        EditText editText = requireActivity().findViewById(R.id.edit_text);
        // Any text left in the input field is cleared, such as a thought that was loaded for
        // editing.
        if (!editText.getText().toString().equals("")) {
            editText.setText("");
        }
    }

    private void openAlertDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = new MyAlertDialog();
        dialog.show(getParentFragmentManager(), MyAlertDialog.AUTOMATIC_THOUGHTS_TAG);
    }

    /**
     * Shows the recycler when the session has thoughts and the empty-state view when it has none.
     * Both view fields must already be bound by onCreateView.
     */
    private void hideShowRecyclerList() {
        if (sessionData.getAutomaticThoughts().isEmpty()) {
            if (recyclerAutomaticThoughts.getVisibility() == View.VISIBLE)
                recyclerAutomaticThoughts.setVisibility(View.GONE);
            if (indicateAutomaticThought.getVisibility() == View.GONE)
                indicateAutomaticThought.setVisibility(View.VISIBLE);
        } else {
            if (recyclerAutomaticThoughts.getVisibility() == View.GONE)
                recyclerAutomaticThoughts.setVisibility(View.VISIBLE);
            if (indicateAutomaticThought.getVisibility() == View.VISIBLE)
                indicateAutomaticThought.setVisibility(View.GONE);
        }
    }

}
