/*
 * Shows one session as three tabbed pages, either inside the main screen's detail pane or as the
 * whole content of the history screen. The two-argument constructor sets the session index and a
 * tag that picks the layout. onSaveInstanceState stores both so onCreateView can restore them when
 * the framework rebuilds the fragment with the no-argument constructor. The inner adapter builds
 * each page for that same index. The page change listener, attached only when the activity has a
 * session_fragment_container, keeps the toolbar subtitle matched to the selected tab.
 */
package st.hromlist.feelinggood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;

public class SessionFragment extends Fragment {
    /**
     * Index into MainActivity.mainListSession. SessionListFragment reads it through
     * getPositionSession to decide how to update the detail pane after a delete.
     */
    public int positionSession;
    public static final String POSITION_SESSION = "POSITION_SESSION";

    public static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY_TAG";
    public static final String SESSION_HISTORY_ACTIVITY_TAG = "SESSION_HISTORY_ACTIVITY_TAG";
    private final String TAG_ACTIVITY = "TAG_ACTIVITY";
    /**
     * Must equal one of the two public tags before onCreateView runs, since onCreateView calls
     * equals on it. It is set either by the two-argument constructor or from the saved Bundle.
     */
    private String tagActivity;
    private View sessionFragment;
    private Toolbar toolbar;

    /**
     * Used when the framework recreates the fragment; the fields then start at defaults and are
     * filled from savedInstanceState.
     */
    public SessionFragment() {
    }

    public SessionFragment(int positionSession, String tagActivity) {
        this.positionSession = positionSession;
        this.tagActivity = tagActivity;
    }

    public int getPositionSession() {
        return positionSession;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restoring must come before the tag check below, because a recreated instance has no tag
        // until this point.
        if (savedInstanceState != null) {
            positionSession = savedInstanceState.getInt(POSITION_SESSION);
            tagActivity = savedInstanceState.getString(TAG_ACTIVITY);
        }
        // In the main screen the toolbar belongs to the activity. In the history screen the
        // toolbar comes from this fragment's own layout and is installed as the support action bar
        // with an up button.
        if (tagActivity.equals(MAIN_ACTIVITY_TAG)) {
            sessionFragment = inflater.inflate(R.layout.session_fragment_in_main, container, false);
            toolbar = requireActivity().findViewById(R.id.toolbar);
            toolbar.setSubtitle(R.string.automatic_thoughts);
        } else if (tagActivity.equals(SESSION_HISTORY_ACTIVITY_TAG)) {
            sessionFragment =
                    inflater.inflate(R.layout.session_fragment_in_history, container, false);
            toolbar = sessionFragment.findViewById(R.id.toolbar);
            AppCompatActivity activity = ((AppCompatActivity) requireActivity());
            activity.setSupportActionBar(toolbar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
            }
            // The title is read from the shared list at positionSession, so the index must be
            // valid in mainListSession when the view is built.
            activity.setTitle(MainActivity.mainListSession.get(positionSession).getNameSession());
            toolbar.setSubtitle(R.string.automatic_thoughts);
        }
        ViewPager pager = sessionFragment.findViewById(R.id.pager_history);
        // Each page receives positionSession through its constructor, and the pages go with this
        // fragment when it is replaced.
        pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT));
        // Without a session_fragment_container, the activity toolbar's subtitle is cleared and no
        // listener follows tab changes. With one, the listener below sets the subtitle for each
        // selected tab.
        if (requireActivity().findViewById(R.id.session_fragment_container) == null) {
            toolbar = requireActivity().findViewById(R.id.toolbar);
            toolbar.setSubtitle(null);
        } else {
            pager.addOnPageChangeListener(onPageChangeListener);
        }
        TabLayout tabLayout = sessionFragment.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(pager);
        return sessionFragment;
    }

    /**
     * Only onPageSelected does work. Positions 0 to 2 match the three pages, and it writes to the
     * toolbar field assigned in onCreateView.
     */
    private final ViewPager.OnPageChangeListener onPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            toolbar.setSubtitle(R.string.automatic_thoughts);
                            break;
                        case 1:
                            toolbar.setSubtitle(R.string.cognitive_distortion);
                            break;
                        case 2:
                            toolbar.setSubtitle(R.string.rational_response);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with the tag, this lets a recreated instance rebuild the same session in the
        // same layout.
        outState.putInt(POSITION_SESSION, positionSession);
        outState.putString(TAG_ACTIVITY, tagActivity);
    }

    /**
     * Supplies three pages. The state adapter may destroy pages that are off screen and later call
     * getItem again, which returns a new fragment each time.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AutomaticThoughtsHistoryFragment(positionSession);
                case 1:
                    return new ViolationsCognitionHistoryFragment(positionSession);
                case 2:
                    return new RationalResponseHistoryFragment(positionSession);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.first_column);
                case 1:
                    return getResources().getString(R.string.second_column);
                case 2:
                    return getResources().getString(R.string.third_column);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle; any position past 2 would get null
            // from both.
            return 3;
        }
    }
}
