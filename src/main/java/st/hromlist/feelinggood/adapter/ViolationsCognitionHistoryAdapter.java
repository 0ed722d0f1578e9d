/*
 * Shows a read-only, numbered list with one row per boolean array in violationsCognition. Each row
 * joins the labels in violationsList whose flags are set, with a blank line between them, or shows
 * a history hint when no flag is set. Both collections are held by reference and read on every
 * bind. No click handling is attached to the rows.
 */
package st.hromlist.feelinggood.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;

public class ViolationsCognitionHistoryAdapter extends RecyclerView.Adapter<ViolationsCognitionHistoryAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<boolean[]> violationsCognition;
    private final String[] violationsList;
    /**
     * Secondary text color resolved once from the theme for the hint; getColor falls back to 0 if
     * the attribute does not resolve.
     */
    private final int idColorTextSecondary;


    public ViolationsCognitionHistoryAdapter(Context context, ArrayList<boolean[]> violationsCognition, String[] violationsList) {
        this.context = context;
        this.violationsCognition = violationsCognition;
        this.violationsList = violationsList;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        idColorTextSecondary = typedArray.getColor(0, 0);
        typedArray.recycle();
    }


    @NonNull
    @Override
    public ViolationsCognitionHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_violations_history, parent, false);

        return new ViewHolder(linearLayout);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LinearLayout itemLayoutView = holder.linearLayout;
        TextView violationsList = itemLayoutView.findViewById(R.id.violations_list_history);
        TextView numberViolationsLine = itemLayoutView.findViewById(R.id.position_violations_line);
        // isViolation tracks whether any flag is set; isFirst tracks whether a label is already
        // written and so needs a separator before the next.
        boolean isViolation = false, isFirst = false;

        // 1-based display number, so position 2 shows "3".
        String number = String.valueOf(position + 1);
        numberViolationsLine.setText(number);

        // Indexes 0 to 9 are read, so each array and violationsList need at least ten entries.
        boolean[] violations = violationsCognition.get(position);
        String hint = context.getString(R.string.hint_empty_history_violations);

        // Clears text left in a recycled view, since the labels are appended.
        violationsList.setText(null);

        if (violations[0]) {
            isViolation = isFirst = true;
            violationsList.append(this.violationsList[0]);
        }
        // With only flags 0 and 1 set, the text becomes label0 + "\n\n" + label1; flags 2 to 9
        // follow the same pattern.
        if (violations[1]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[1]);
        }
        if (violations[2]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[2]);
        }
        if (violations[3]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[3]);
        }
        if (violations[4]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[4]);
        }
        if (violations[5]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[5]);
        }
        if (violations[6]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[6]);
        }
        if (violations[7]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[7]);
        }
        if (violations[8]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[8]);
        }
        if (violations[9]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[9]);
        }

        // The color is reset in both branches because recycled views keep the previous color;
        // night mode is read from MainActivity at bind time.
        if (isViolation) {
            if (MainActivity.nightMode) {
                violationsList.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                violationsList.setTextColor(context.getResources().getColor(android.R.color.black));
            }

        } else {
            // With no flag set the text is empty, so the hint takes its place in the secondary
            // color.
            violationsList.setText(hint);
            violationsList.setTextColor(idColorTextSecondary);
        }
    }

    @Override
    public int getItemCount() {
        return violationsCognition.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;


        public ViewHolder(LinearLayout v) {
            super(v);
            linearLayout = v;

        }


    }


}
