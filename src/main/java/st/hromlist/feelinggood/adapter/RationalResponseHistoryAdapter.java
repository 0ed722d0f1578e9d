/*
 * Read-only history view of rational responses as numbered rows. An empty entry is replaced by a
 * separate empty-history hint in the theme's secondary text color. A filled entry is white or
 * black according to MainActivity.nightMode. The rows have no click handling.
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

public class RationalResponseHistoryAdapter extends RecyclerView.Adapter<RationalResponseHistoryAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;

        public ViewHolder(LinearLayout v) {
            super(v);
            linearLayout = v;
        }
    }

    private final ArrayList<String> rationalArray;
    private final Context context;
    private final int idColorTextSecondary;

    public RationalResponseHistoryAdapter(Context context, ArrayList<String> rationalArray) {
        this.context = context;
        this.rationalArray = rationalArray;

        // Resolves textColorSecondary once per adapter and recycles the TypedArray; 0, which is
        // transparent, is the fallback when the attribute is absent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        idColorTextSecondary = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    @Override
    public RationalResponseHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_item_ratinonal_response_history, parent, false);

        return new RationalResponseHistoryAdapter.ViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(RationalResponseHistoryAdapter.ViewHolder holder, int position) {

        LinearLayout linearLayout = holder.linearLayout;
        TextView positionLine = linearLayout.findViewById(R.id.position_line);
        TextView rational = linearLayout.findViewById(R.id.rational_history);

        // Numbers are 1-based: position 0 shows "1".
        positionLine.setText(String.valueOf(position + 1));

        // Each branch sets both text and color, so a recycled row never keeps the dim color from
        // an empty entry or the normal color from a filled one.
        if (rationalArray.get(position).equals("")) {
            rational.setText(context.getString(R.string.hint_empty_history_rational_response));
            rational.setTextColor(idColorTextSecondary);
        } else {
            // Change the color of text when switching the day-night mode
            if (MainActivity.nightMode) {
                rational.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                rational.setTextColor(context.getResources().getColor(android.R.color.black));
            }

            rational.setText(rationalArray.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return rationalArray.size();
    }
}
