/*
 * Lists the saved sessions and routes each row action from SessionListAdapter to a screen, a
 * dialog or a share call, all working on the shared MainActivity.mainListSession. New and edited
 * sessions open SessionActivity through activityResultLauncher, and the returned tag tells the
 * adapter whether to refresh all rows or one. Showing a session opens SessionHistoryActivity, or,
 * when the activity has a session_fragment_container, replaces that pane with a SessionFragment.
 * deleteSession and clearSessionList then keep that pane in step with the list. A static instance
 * set in onCreateView gives other code the fragment whose view was built last.
 */
package st.hromlist.feelinggood.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.PinCodeActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SessionActivity;
import st.hromlist.feelinggood.SessionHistoryActivity;
import st.hromlist.feelinggood.adapter.SessionListAdapter;
import st.hromlist.feelinggood.dialog.MyAlertDialogDelete;
import st.hromlist.feelinggood.myclass.JSONHelper;
import st.hromlist.feelinggood.myclass.SessionContent;

public class SessionListFragment extends Fragment implements SessionListAdapter.SessionListener {
    /**
     * Lets deleteSession find the SessionFragment that onShowSession put in the detail pane.
     */
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * Assigned on every onCreateView and never cleared here.
     */
    private static SessionListFragment instance;
    private RecyclerView recycler;
    private LinearLayout startNewSession;
    private FloatingActionButton fab;
    private SessionListAdapter adapter;
    private View sessionFragmentContainer;
    /**
     * Registered as a field initializer, because the result API requires registration before the
     * fragment is created. Only RESULT_OK is handled. SESSION_NEW refreshes every row and the
     * empty view, since the list may have just gone from zero to one entry. SESSION_EDIT refreshes
     * the single row whose index is returned, defaulting to 0.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // The result must carry SESSION_TAG, because a switch on a null String throws
                    // NullPointerException.
                    switch (data.getStringExtra(SessionActivity.SESSION_TAG)) {
                        case SessionActivity.SESSION_NEW:
                            adapter.notifyDataSetChanged();
                            hideShowRecyclerList();
                            break;
                        case SessionActivity.SESSION_EDIT:
                            int position = data.getIntExtra(SessionFragment.POSITION_SESSION, 0);
                            adapter.notifyItemChanged(position);
                            break;
                    }
                }
            });

    public static synchronized SessionListFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        instance = this;
        CoordinatorLayout view =
                (CoordinatorLayout) inflater.inflate(R.layout.session_list_fragment, container,
                        false);
        recycler = view.findViewById(R.id.recycler_session_list);
        startNewSession = view.findViewById(R.id.start_new_session);
        fab = view.findViewById(R.id.floating_action_button);
        fab.setOnClickListener(v -> {
            PinCodeActivity.confirmed(true);
            Intent intent = new Intent(getActivity(), SessionActivity.class);
            intent.putExtra(SessionActivity.SESSION_TAG, SessionActivity.SESSION_NEW);
            activityResultLauncher.launch(intent);
        });
        adapter = new SessionListAdapter(requireActivity(), this);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the button and scrolling up shows it. The
                // visibility checks keep the animation from restarting on every scroll event.
                if (dy > 0 && fab.getVisibility() == View.VISIBLE) {
                    fab.hide();
                } else if (dy < 0 && fab.getVisibility() != View.VISIBLE) {
                    fab.show();
                }
            }
        });
        recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);
        // Sets the initial choice between the list and the empty prompt.
        hideShowRecyclerList();
        return view;
    }

    /**
     * Shows the list when mainListSession has entries and the start prompt when it is empty, so
     * one of the two is visible at a time.
     */
    private void hideShowRecyclerList() {
        if (MainActivity.mainListSession.isEmpty()) {
            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
            }
            if (startNewSession.getVisibility() == View.GONE) {
                startNewSession.setVisibility(View.VISIBLE);
            }
        } else {
            if (recycler.getVisibility() == View.GONE) {
                recycler.setVisibility(View.VISIBLE);
            }
            if (startNewSession.getVisibility() == View.VISIBLE) {
                startNewSession.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the row, updates the adapter, toggles the empty view and saves the list through
     * JSONHelper. For example, deleting index 1 while the pane shows 3 rebuilds the pane with 2.
     * Deleting index 5 while the pane shows 3 leaves it as it is.
     */
    public void deleteSession(int position) {
        MainActivity.mainListSession.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds rows from the removed index on so their click handlers receive the shifted
        // indices. The count passed is the new list size, which covers every shifted row.
        adapter.notifyItemRangeChanged(position, MainActivity.mainListSession.size());
        hideShowRecyclerList();
        JSONHelper.exportToJSON(getActivity());
        // sessionFragmentContainer is set only in onShowSession, so this runs only in two-pane
        // mode after a session was shown. The detail pane is emptied when it shows the deleted
        // index, and shown again under its new index when a row above it was deleted.
        if (sessionFragmentContainer != null) {
            SessionFragment sessionFragment =
                    (SessionFragment) getParentFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (sessionFragment != null && position == sessionFragment.getPositionSession()) {
                setEmptyFragment();
            } else if (sessionFragment != null && position < sessionFragment.getPositionSession()) {
                onShowSession(sessionFragment.getPositionSession() - 1);
            }
        }
    }

    /**
     * Empties and saves the list before refreshing the views. The button is shown again because,
     * with no rows left to scroll, the scroll listener could not bring it back.
     */
    public void clearSessionList() {
        MainActivity.mainListSession.clear();
        JSONHelper.exportToJSON(getActivity());
        hideShowRecyclerList();
        adapter.notifyDataSetChanged();
        if (fab.getVisibility() == View.GONE) {
            fab.show();
        }
        Toast.makeText(getActivity(), R.string.toast_session_list_cleared,
                Toast.LENGTH_SHORT).show();
        // In two-pane mode the detail pane no longer shows a session.
        if (sessionFragmentContainer != null) {
            setEmptyFragment();
        }
    }

    @Override
    public void onShowSession(int position) {
        // Indices at or past the list size are ignored.
        if (position < MainActivity.mainListSession.size()) {
            // Looked up on each call. The result picks single-pane or two-pane behaviour and is
            // kept for deleteSession and clearSessionList.
            sessionFragmentContainer =
                    requireActivity().findViewById(R.id.session_fragment_container);
            if (sessionFragmentContainer == null) {
                Intent intent = new Intent(getActivity(), SessionHistoryActivity.class);
                intent.putExtra(SessionFragment.POSITION_SESSION, position);
                startActivity(intent);
            } else {
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The tag is what lets deleteSession find this fragment again.
                transaction.replace(R.id.session_fragment_container,
                                new SessionFragment(position, SessionFragment.MAIN_ACTIVITY_TAG),
                                FRAGMENT_TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }
        }
    }

    @Override
    public void onSendSession(int position) {
        if (position < MainActivity.mainListSession.size()) {
            // Only a session with at least one automatic thought is sent; an empty one gets a
            // toast instead.
            if (MainActivity.mainListSession.get(position).getAutomaticThoughts().size() != 0) {
                SessionContent.sendSessionContent(getActivity(), SessionContent.SESSION, position);
            } else {
                Toast.makeText(getActivity(), R.string.toast_session_is_empty, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onEditSession(int position) {
        if (position < MainActivity.mainListSession.size()) {
            Intent intent = new Intent(getActivity(), SessionActivity.class);
            intent.putExtra(SessionActivity.SESSION_TAG, SessionActivity.SESSION_EDIT);
            intent.putExtra(SessionFragment.POSITION_SESSION, position);
            // SessionActivity is expected to return POSITION_SESSION so the launcher callback can
            // refresh that row.
            activityResultLauncher.launch(intent);
        }
    }

    @Override
    public void onDeleteSession(int position) {
        if (position < MainActivity.mainListSession.size()) {
            // Only hands the index to the dialog; the list itself is not changed here.
            MyAlertDialogDelete myAlertDialog = new MyAlertDialogDelete();
            myAlertDialog.setPosition(position);
            myAlertDialog.show(getParentFragmentManager(), MyAlertDialogDelete.DELETE_SESSION);
        }
    }

    /**
     * Replaces the detail pane with a placeholder. Used when the session shown there was deleted,
     * also from Settings while this screen is stopped: MainActivity puts a new placeholder there
     * on every onCreate, so a saved state that misses this change loses nothing.
     */
    private void setEmptyFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction
                .replace(R.id.session_fragment_container, new EmptySessionFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }
}
