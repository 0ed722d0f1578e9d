/*
 * Shows and edits the rational-response list of one session in MainActivity.mainListSession,
 * chosen the same way as in AutomaticThoughtsFragment. That is the last session for a new one, or
 * the intent's index for an edit. Tapping an item stores its index in a static field and loads its
 * text into the activity's input field, after which editRationalResponse writes new text at that
 * index. deleteRationalResponse removes by the index AutomaticThoughtsFragment stored for
 * deletion, and the latest instance is reachable through getInstance.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SessionActivity;
import st.hromlist.feelinggood.adapter.RationalResponseAdapter;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.SessionData;

public class RationalResponseFragment extends Fragment {
    private RationalResponseAdapter rationalResponseAdapter;
    private ArrayList<String> rationalResponseList;
    private RecyclerView recyclerRationalResponse;
    private NestedScrollView indicateAutomaticThought;
    /**
     * This field is public and static, so one index is shared. The edit listener writes it,
     * editRationalResponse reads it, and it is saved across recreation.
     */
    public static int editPositionRationalResponse;
    private final String POSITION_RATIONAL_RESPONSE = "POSITION_RATIONAL_RESPONSE";
    /**
     * Hint text used to recognise a placeholder entry in the list. It is filled in onCreateView.
     */
    private String rationalResponseEdit;
    private SessionData sessionData;
    /**
     * Most recently created instance, set in onCreate. It is null before the first fragment is
     * created.
     */
    private static RationalResponseFragment instance;

    public static synchronized RationalResponseFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        String sessionTag = requireActivity().getIntent().getStringExtra(SessionActivity.SESSION_TAG);
        // The shared list is loaded if nothing has loaded it yet, since the lookup below indexes
        // into it.
        if (MainActivity.mainListSession == null) {
            MainActivity.loadMainListSession(getActivity());
        }
        if (sessionTag.equals(SessionActivity.SESSION_NEW)) {
            // For a new session the last entry is used, for example index 4 when there are five
            // sessions.
            sessionData = MainActivity.mainListSession.get(MainActivity.mainListSession.size() - 1);
        } else if (sessionTag.equals(SessionActivity.SESSION_EDIT)) {
            // This falls back to index 0 when the extra is missing. Any tag other than the two
            // handled leaves sessionData null, so the next step throws.
            int positionSession = requireActivity().getIntent().getIntExtra(SessionFragment.POSITION_SESSION, 0);
            sessionData = MainActivity.mainListSession.get(positionSession);
        }
        rationalResponseList = sessionData.getRationalResponse();

        // This restores the pending edit index after recreation.
        if (savedInstanceState != null) {
            editPositionRationalResponse = savedInstanceState.getInt(POSITION_RATIONAL_RESPONSE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rationalResponseEdit = getResources().getString(R.string.hint_new_rational_response);

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_rationl_response, container, false);
        recyclerRationalResponse = rootView.findViewById(R.id.recycler_rational_response);
        indicateAutomaticThought = rootView.findViewById(R.id.indicate_automatic_thought);

        rationalResponseAdapter = new RationalResponseAdapter(requireActivity(), rationalResponseList);
        recyclerRationalResponse.setAdapter(rationalResponseAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerRationalResponse.setLayoutManager(layoutManager);

        // position is used directly as an index into rationalResponseList, so it must be valid for
        // the current list.
        rationalResponseAdapter.setEditListener(position -> {
            editPositionRationalResponse = position;
            SessionActivity.editRationalResponse = true;
            EditText editText = requireActivity().findViewById(R.id.edit_text);
            if (editText != null) {
                // The input field is made visible in both branches below.
                editText.setVisibility(View.VISIBLE);
                String textEdit = rationalResponseList.get(position);
                // An item whose text equals the hint counts as a placeholder. In that case the
                // field is cleared for fresh typing instead of being filled with the hint.
                if (!textEdit.equals(rationalResponseEdit)) {
                    editText.requestFocus();
                    editText.setText(textEdit);
                    editText.setSelection(textEdit.length());
                    // The soft keyboard is opened only when SessionActivity's flag says it is not
                    // already showing.
                    if (!SessionActivity.visibleKey) {
                        CommonMethods.showKey(requireActivity());
                    }
                } else {
                    editText.setText(null);
                }
            }
            rationalResponseAdapter.notifyDataSetChanged();
        });
        hideShowRecyclerList();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION_RATIONAL_RESPONSE, editPositionRationalResponse);
    }

    public void addRationalResponse(String thought) {
        rationalResponseList.add(thought);
        // The response is added even before the view exists. The adapter and visibility are
        // refreshed only once the view has been created.
        if (rationalResponseAdapter != null) {
            rationalResponseAdapter.notifyDataSetChanged();
            hideShowRecyclerList();
        }
    }

    public void editRationalResponse(String text) {
        // This overwrites the item at the index stored by the edit listener. The adapter must
        // exist, so the view must already have been created.
        rationalResponseList.set(editPositionRationalResponse, text);
        rationalResponseAdapter.notifyItemChanged(editPositionRationalResponse);
    }

    public void deleteRationalResponse() {
        // This uses the delete index stored by AutomaticThoughtsFragment. For example, if that
        // index is 2, the third response is removed and later ones shift down by one.
        rationalResponseList.remove(AutomaticThoughtsFragment.deleteLinePosition);
    }

    /**
     * Toggles between the recycler and the empty-state view. Both must already be bound by
     * onCreateView.
     */
    private void hideShowRecyclerList() {
        if (sessionData.getViolationsCognition().isEmpty()) {
            if (recyclerRationalResponse.getVisibility() == View.VISIBLE)
                recyclerRationalResponse.setVisibility(View.GONE);
            if (indicateAutomaticThought.getVisibility() == View.GONE)
                indicateAutomaticThought.setVisibility(View.VISIBLE);
        } else {
            if (recyclerRationalResponse.getVisibility() == View.GONE)
                recyclerRationalResponse.setVisibility(View.VISIBLE);
            if (indicateAutomaticThought.getVisibility() == View.VISIBLE)
                indicateAutomaticThought.setVisibility(View.GONE);
        }
    }
}
