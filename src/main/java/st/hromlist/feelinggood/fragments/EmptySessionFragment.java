/*
 * Placeholder screen for when there is no session to show. It blanks the host toolbar's subtitle
 * and inflates a fixed layout.
 */
package st.hromlist.feelinggood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import st.hromlist.feelinggood.R;

public class EmptySessionFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //Скрываем подтитул
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        // The host activity must have a toolbar with this id, otherwise setSubtitle is called on
        // null.
        toolbar.setSubtitle("");

        return inflater.inflate(R.layout.fragment_empty_session_fragment, container, false);
    }
}
