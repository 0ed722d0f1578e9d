/*
 * Shows editable rational responses as numbered rows. An empty string stands for a slot not yet
 * filled in, and it is shown as a hint in the theme's secondary text color. Tapping a row passes
 * its position to the EditListener, if one is set. The row at
 * RationalResponseFragment.editPositionRationalResponse is also dimmed while
 * SessionActivity.editRationalResponse is true. Other rows are white or black according to
 * MainActivity.nightMode.
 */
package st.hromlist.feelinggood.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SessionActivity;
import st.hromlist.feelinggood.fragments.RationalResponseFragment;

public class RationalResponseAdapter extends RecyclerView.Adapter<RationalResponseAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;

        public ViewHolder(LinearLayout v) {
            super(v);
            linearLayout = v;
        }
    }

    public interface EditListener {
        void editRationalResponse(int position);
    }

    private EditListener editListener;

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    private final ArrayList<String> thinkArray;
    private final Context context;
    /**
     * Theme's secondary text color, read once in the constructor and used for both hint rows and
     * the row being edited.
     */
    private final int idColorTextSecondary;

    public RationalResponseAdapter(Context context, ArrayList<String > thinkArray) {
        this.context = context;
        this.thinkArray = thinkArray;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        idColorTextSecondary = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    @Override
    public RationalResponseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_item_ratinonal_response, parent, false);

        return new RationalResponseAdapter.ViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(RationalResponseAdapter.ViewHolder holder, int position) {

        LinearLayout linearLayout = holder.linearLayout;
        TextView positionLine = linearLayout.findViewById(R.id.position_line);
        TextView think = linearLayout.findViewById(R.id.think);

        linearLayout.setOnClickListener(view -> {
            // Taps do nothing until a listener is set.
            if (editListener != null) {
                editListener.editRationalResponse(position);
            }
        });

        // We check if it is an item saved by the user
        if (thinkArray.get(position).equals("")) {
            think.setText(context.getString(R.string.hint_new_rational_response));
        } else {
            think.setText(thinkArray.get(position));
        }

        // We check if the item fits the hint text
        if (think.getText().equals(context.getString(R.string.hint_new_rational_response)) ||
                (RationalResponseFragment.editPositionRationalResponse == position &&
                        SessionActivity.editRationalResponse)) {

            think.setTextColor(idColorTextSecondary);

        } else {
            // Check night mode
            if (MainActivity.nightMode) {
                think.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                think.setTextColor(context.getResources().getColor(android.R.color.black));
            }
        }

        // Update to correct item position
        positionLine.setText(String.valueOf(position+1));
    }

    @Override
    public int getItemCount() {
        return thinkArray.size();
    }
}
