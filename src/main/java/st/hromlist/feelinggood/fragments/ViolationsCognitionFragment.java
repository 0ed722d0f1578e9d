/*
 * Shows one session's list of boolean flag arrays in a RecyclerView and lets a dialog edit one row
 * at a time. onCreateView picks the session from the launching intent and binds the session's list
 * to a ViolationsAdapter. When a row's edit callback fires, it stores the row index in a static
 * field and then shows MyAlertDialog. getViolationsArray, setViolationsArray and
 * notifyViolationsAdapter all read that static index, so they only address the intended row after
 * an edit callback or a restored state has set it.
 */
package st.hromlist.feelinggood.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SessionActivity;
import st.hromlist.feelinggood.adapter.ViolationsAdapter;
import st.hromlist.feelinggood.dialog.MyAlertDialog;
import st.hromlist.feelinggood.myclass.SessionData;

public class ViolationsCognitionFragment extends Fragment {

    private SessionData sessionData;
    private ArrayList<boolean[]> violationsCognitionList;
    private ViolationsAdapter violationsAdapter;
    /**
     * Index of the row being edited, static so any caller reaching this class reads the same
     * value.
     */
    public static int editPositionViolationsCognition;
    public static boolean editViolationsCognition;
    private RecyclerView recyclerViolationsCognition;
    private NestedScrollView indicateAutomaticThought;
    /**
     * Set in onCreateView, so getInstance returns null before the first view is created and the
     * newest fragment after that.
     */
    private static ViolationsCognitionFragment instance;
    public static synchronized ViolationsCognitionFragment getInstance() { return instance; }

    private final String EDIT_POSITION_VIOLATIONS_COGNITION =
            "EDIT_POSITION_VIOLATIONS_COGNITION";

    public ViolationsCognitionFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        instance = this;

        Intent intent = requireActivity().getIntent();
        final String sessionTag = intent.getStringExtra(SessionActivity.SESSION_TAG);

        // Loads the shared session list on demand so the lookups below have something to read.
        if (MainActivity.mainListSession == null) {
            MainActivity.loadMainListSession(getActivity());
        }

        // sessionTag must be one of the two values below. Otherwise sessionData stays null.
        // SESSION_NEW takes the last session, so the main list must not be empty.
        if (sessionTag.equals(SessionActivity.SESSION_NEW)) {
            sessionData = MainActivity.mainListSession.
                    get(MainActivity.mainListSession.size()-1);
        }
        else if (sessionTag.equals(SessionActivity.SESSION_EDIT)) {
            // A missing position extra falls back to index 0.
            int positionSession = intent.getIntExtra(SessionFragment.POSITION_SESSION, 0);
            sessionData = MainActivity.mainListSession.get(positionSession);
        }

        // The field and the adapter hold this same list reference, so an add, set or remove done
        // here is what the adapter shows after a notify.
        violationsCognitionList = sessionData.getViolationsCognition();

        // Restores the edited row so later get and set calls address the same row after
        // recreation.
        if (savedInstanceState != null) {
            editPositionViolationsCognition =
                    savedInstanceState.getInt(EDIT_POSITION_VIOLATIONS_COGNITION);
        }

        LinearLayout linearLayout =
                (LinearLayout) inflater.inflate(
                        R.layout.fragment_violations_cognition, container, false);
        recyclerViolationsCognition = linearLayout.findViewById(
                R.id.recycler_violations_cognition);
        indicateAutomaticThought =
                linearLayout.findViewById(R.id.indicate_automatic_thought);

        String[] answers = getResources().getStringArray(R.array.violations_array);
        violationsAdapter = new ViolationsAdapter(requireActivity(),
                violationsCognitionList, answers);
        recyclerViolationsCognition.setAdapter(violationsAdapter);

        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        recyclerViolationsCognition.setLayoutManager(layoutManager);

        violationsAdapter.setEditViolationsCognitionListener(position -> {
            editPositionViolationsCognition = position;
            new MyAlertDialog().show(getParentFragmentManager(),
                    MyAlertDialog.VIOLATIONS_COGNITION_TAG); });

        // Chooses between the list and the placeholder for the initial content.
        hideShowRecyclerList();

        return linearLayout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EDIT_POSITION_VIOLATIONS_COGNITION,
                editPositionViolationsCognition);
    }

    /**
     * Appends a row of ten false flags, refreshes the whole adapter and switches from the
     * placeholder to the list if this was the first row.
     */
    public void addViolationCognition() {
        violationsCognitionList.add(new boolean[10]);
        violationsAdapter.notifyDataSetChanged();
        hideShowRecyclerList();
    }

    /**
     * Removes by the index held in AutomaticThoughtsFragment.deleteLinePosition, so rows here are
     * matched by position with that fragment's rows.
     */
    public void deleteViolationsCognition() {
        violationsCognitionList.remove(AutomaticThoughtsFragment.deleteLinePosition);
    }

    /**
     * Edits to the copy leave the stored row unchanged until setViolationsArray puts an array
     * back; an index outside the list throws IndexOutOfBoundsException.
     */
    public boolean[] getViolationsArray() {
        //Return a copy of the stored array
        return violationsCognitionList.get(editPositionViolationsCognition).clone();
    }

    public void setViolationsArray(boolean[] answersCheckBox) {
        //Class SessionActivity
        SessionActivity.saveMainList = true;
        // Replaces the stored row with the array passed in, after raising the
        // SessionActivity.saveMainList flag.
        violationsCognitionList.set(editPositionViolationsCognition, answersCheckBox);
    }

    public void notifyViolationsAdapter() {
        // Redraws only the edited row, so it belongs after setViolationsArray.
        violationsAdapter.notifyItemChanged(editPositionViolationsCognition);
    }

    /**
     * With no rows it hides the RecyclerView and shows the placeholder scroll view, and with rows
     * it does the reverse; each setVisibility runs only when the current state differs.
     */
    private void hideShowRecyclerList() {
        if (sessionData.getViolationsCognition().isEmpty()) {
            if (recyclerViolationsCognition.getVisibility() == View.VISIBLE) {
                recyclerViolationsCognition.setVisibility(View.GONE);
            }
            if (indicateAutomaticThought.getVisibility() == View.GONE) {
                indicateAutomaticThought.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (recyclerViolationsCognition.getVisibility() == View.GONE) {
                recyclerViolationsCognition.setVisibility(View.VISIBLE);
            }
            if (indicateAutomaticThought.getVisibility() == View.VISIBLE) {
                indicateAutomaticThought.setVisibility(View.GONE);
            }
        }
    }

}
