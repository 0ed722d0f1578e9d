/*
 * Read-only tab that lists the rational responses of the session at a given index in
 * MainActivity.mainListSession. The index arrives through the constructor and is saved, so a
 * fragment rebuilt with the no-argument constructor reads it back in onCreateView. The responses
 * are copied into a new list for the adapter. When that list is empty, the empty-session view
 * replaces the recycler.
 */
package st.hromlist.feelinggood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import st.hromlist.feelinggood.adapter.RationalResponseHistoryAdapter;

public class RationalResponseHistoryFragment extends Fragment {

    private int position;
    private final String POSITION = "POSITION";

    /**
     * Android uses the no-argument constructor when it recreates the fragment. In that case
     * position comes back from the saved state in onCreateView.
     */
    public RationalResponseHistoryFragment() {
    }

    public RationalResponseHistoryFragment(int position) {
        this.position = position;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After recreation the position comes back from the saved state.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(POSITION);
        }

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_rationl_response_history, container, false);
        RecyclerView recyclerTabHistory = rootView.findViewById(R.id.recycler_rational_response_history);
        NestedScrollView sessionEmptyView = rootView.findViewById(R.id.session_empty);

        // The adapter gets a fresh list filled from the session. MainActivity.mainListSession must
        // already be loaded, since it is not loaded here, and position must be within it.
        ArrayList<String> array = new ArrayList<>();
        // With no sessions at all, the copy stays empty and the empty view is shown.
        if (!MainActivity.mainListSession.isEmpty()) {
            array.addAll(MainActivity.mainListSession.get(position).getRationalResponse());
        }
        if (array.isEmpty()) {
            sessionEmptyView.setVisibility(View.VISIBLE);
            recyclerTabHistory.setVisibility(View.GONE);
        }
        // The adapter is set even when the recycler has been hidden above.
        recyclerTabHistory.setAdapter(new RationalResponseHistoryAdapter(requireActivity(), array));
        recyclerTabHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, position);
    }
}
