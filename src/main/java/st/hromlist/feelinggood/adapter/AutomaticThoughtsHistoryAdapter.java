/*
 * Read-only counterpart for session history: each thought string is shown as a numbered row, with
 * no click handling and no color changes. The list is held by reference and read directly in
 * onBindViewHolder and getItemCount.
 */
package st.hromlist.feelinggood.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import st.hromlist.feelinggood.R;

public class AutomaticThoughtsHistoryAdapter extends RecyclerView.Adapter<AutomaticThoughtsHistoryAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;

        public ViewHolder(LinearLayout v) {
            super(v);
            linearLayout = v;
        }
    }

    private final ArrayList<String> thinkArray;

    /**
     * The adapter does not copy the list, so its size and contents are whatever the caller's list
     * holds at bind time.
     */
    public AutomaticThoughtsHistoryAdapter(ArrayList<String> thinkArray) {
        this.thinkArray = thinkArray;
    }

    @Override
    public AutomaticThoughtsHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_item_automatic_thoughts_history, parent, false);

        return new ViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(AutomaticThoughtsHistoryAdapter.ViewHolder holder, int position) {

        LinearLayout linearLayout = holder.linearLayout;
        TextView think = linearLayout.findViewById(R.id.think);
        TextView positionLine = linearLayout.findViewById(R.id.position_line);

        // Numbers are 1-based: position 0 shows "1".
        positionLine.setText(String.valueOf(position+1));
        think.setText(thinkArray.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and no row is bound.
        return thinkArray.size();
    }
}
