/*
 * Fills introduction pages from a two-row array of string resource ids. Row 0 holds the titles and
 * row 1 the subtitles, both read at the same index for each page. The page count comes from row 0
 * alone, so row 1 must be at least as long.
 */
package st.hromlist.feelinggood.adapter;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import st.hromlist.feelinggood.R;

public class IntroductionAdapter extends RecyclerView.Adapter<IntroductionAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout recyclerItem;

        public ViewHolder(LinearLayout v) {
            super(v);
            recyclerItem = v;
        }
    }

    /**
     * Row 0 holds title ids and row 1 subtitle ids; entries are passed to setText(int), so they
     * must be string resource ids.
     */
    private final int[][] contentItemProVersion;

    public IntroductionAdapter(int[][] contentItemProVersion) {
        this.contentItemProVersion = contentItemProVersion;
    }

    @Override
    public IntroductionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new view, which defines the UI of the list item
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pager_two_item, parent, false);

        return new IntroductionAdapter.ViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(IntroductionAdapter.ViewHolder holder, int position) {
        LinearLayout linearLayout = holder.recyclerItem;

        TextView title = linearLayout.findViewById(R.id.title_item_pager);
        TextView subtitle = linearLayout.findViewById(R.id.subtitle_item_pager);

        // Get element from the dataSet at this position and replace the
        // contents of the view with that element
        title.setText(contentItemProVersion[0][position]);
        // LinkMovementMethod lets links inside the subtitle text respond to taps instead of being
        // plain text.
        subtitle.setMovementMethod(LinkMovementMethod.getInstance());// Makes links clickable
        subtitle.setText(contentItemProVersion[1][position]);
    }

    @Override
    public int getItemCount() {
        // Only row 0's length is used; a shorter row 1 would fail when a later page is bound.
        return contentItemProVersion[0].length;
    }
}
