/*
 * Shows a read-only list of the flag arrays stored in one saved session, chosen by its index in
 * MainActivity.mainListSession. The index comes from the constructor and is written to and read
 * back from the saved state, because the framework recreates fragments through the no-argument
 * constructor. onCreateView copies the session's rows into a new list and passes them, with ten
 * localized titles, to ViolationsCognitionHistoryAdapter. When there are no rows, a placeholder is
 * shown instead.
 */
package st.hromlist.feelinggood.fragments;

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
import st.hromlist.feelinggood.adapter.ViolationsCognitionHistoryAdapter;

public class ViolationsCognitionHistoryFragment extends Fragment {

    private int position;
    private final String POSITION = "POSITION";

    /**
     * The no-argument constructor leaves position at 0 until onCreateView reads the saved state.
     */
    public ViolationsCognitionHistoryFragment() { }

    public ViolationsCognitionHistoryFragment(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // After recreation the position comes back from the saved state.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(POSITION);
        }

        // Ten titles in fixed order, handed to the adapter together with the rows.
        String[] titleViolations = {
                getResources().getString(R.string.one_violations),
                getResources().getString(R.string.two_violations),
                getResources().getString(R.string.three_violations),
                getResources().getString(R.string.four_violations),
                getResources().getString(R.string.five_violations),
                getResources().getString(R.string.six_violations),
                getResources().getString(R.string.seven_violations),
                getResources().getString(R.string.eight_violations),
                getResources().getString(R.string.nine_violations),
                getResources().getString(R.string.ten_violations)
        };

        LinearLayout linearLayout =
                (LinearLayout) inflater.inflate(R.layout.fragment_violations_cognition_history,
                        container, false);

        RecyclerView recyclerViolationsCognition =
                linearLayout.findViewById(R.id.recycler_violations_cognition_history);

        NestedScrollView sessionEmpty =
                linearLayout.findViewById(R.id.session_empty);

        // The new list holds the same array references, so a later add or remove on the session's
        // list does not reach this view, but a change inside an array would.
        ArrayList<boolean[]> violationsCognitionArray = new ArrayList<>();

        // An empty main list leaves the rows empty and shows the placeholder; otherwise position
        // must be a valid index or get throws.
        if (!MainActivity.mainListSession.isEmpty()) {
            violationsCognitionArray.addAll(
                    MainActivity.mainListSession.get(position).getViolationsCognition());
        }

        // Only the empty case changes visibility; with rows, both views keep the state they were
        // inflated with.
        if (violationsCognitionArray.isEmpty()) {
            sessionEmpty.setVisibility(View.VISIBLE);
            recyclerViolationsCognition.setVisibility(View.GONE);
        }

        ViolationsCognitionHistoryAdapter historyAdapter =
                new ViolationsCognitionHistoryAdapter(requireActivity(),
                        violationsCognitionArray, titleViolations);
        recyclerViolationsCognition.setAdapter(historyAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViolationsCognition.setLayoutManager(layoutManager);

        return linearLayout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, position);
    }
}
