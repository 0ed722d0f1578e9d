/*
 * Lists one numbered row per boolean array in violationsCognition. Each row's text joins, one per
 * line, the labels in violationsList whose flags are set, or shows a hint when none are. Both
 * collections are held by reference, so changes the caller makes to them appear on the next bind.
 * A tap on a row is passed with its position to the listener given to
 * setEditViolationsCognitionListener, which has to be set before the first tap.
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

public class ViolationsAdapter extends RecyclerView.Adapter<ViolationsAdapter.ViewHolder> {


    private final Context context;

    private final ArrayList<boolean[]> violationsCognition;
    private final String[] violationsList;
    /**
     * Secondary text color resolved once from the theme and used for the hint; getColor falls back
     * to 0 if the attribute does not resolve.
     */
    private final int idColorTextSecondary;


    public ViolationsAdapter(Context context, ArrayList<boolean[]> violationsCognition, String[] violationsList) {
        this.context = context;
        this.violationsCognition = violationsCognition;
        this.violationsList = violationsList;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        idColorTextSecondary = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void setEditViolationsCognitionListener(EditViolationsCognitionListener editViolationsCognitionListener) {
        this.editViolationsCognitionListener = editViolationsCognitionListener;
    }

    public interface EditViolationsCognitionListener {
        void editViolationsCognition(int pos);
    }

    private EditViolationsCognitionListener editViolationsCognitionListener;


    @NonNull
    @Override
    public ViolationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_violations, parent, false);

        return new ViewHolder(linearLayout);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        LinearLayout itemLayoutView = viewHolder.linearLayout;
        TextView numberViolationsLine = itemLayoutView.findViewById(R.id.position_violations_line);
        TextView violationsList = itemLayoutView.findViewById(R.id.violations_list);

        // The shown number is 1-based, so position 0 displays "1".
        String number = String.valueOf(position + 1);

        numberViolationsLine.setText(number);

        // isViolation records whether any flag is set; isFirst records whether a label has already
        // been written, so the next one is preceded by a newline.
        boolean isViolation = false, isFirst = false;

        // Indexes 0 to 9 are read below, so each array and violationsList need at least ten
        // entries or an ArrayIndexOutOfBoundsException follows.
        boolean[] violations = violationsCognition.get(position);
        String hint = context.getString(R.string.hint_new_violations);

        // Cleared first because append adds to whatever text a recycled view still holds.
        violationsList.setText(null);

        // The first flag never needs a separator, so it sets isFirst directly.
        if (violations[0]) {
            isViolation = isFirst = true;
            violationsList.append(this.violationsList[0]);
        }
        // With only flags 1 and 4 set, label 1 is written with no separator and sets isFirst, then
        // label 4 is preceded by "\n", giving "label1\nlabel4"; flags 2 to 9 repeat this pattern.
        if (violations[1]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[1]);
        }
        if (violations[2]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[2]);
        }
        if (violations[3]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[3]);
        }
        if (violations[4]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[4]);
        }
        if (violations[5]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[5]);
        }
        if (violations[6]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[6]);
        }
        if (violations[7]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[7]);
        }
        if (violations[8]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[8]);
        }
        if (violations[9]) {
            isViolation = true;
            if (isFirst) {
                violationsList.append("\n");
            } else {
                isFirst = true;
            }
            violationsList.append(this.violationsList[9]);
        }

        // Rebound each time so a recycled row reports its current position.
        itemLayoutView.setOnClickListener(v -> editViolationsCognitionListener.editViolationsCognition(position));

        // The color is set in both branches because a recycled view keeps the previous row's
        // color; the night-mode flag is read from MainActivity at bind time.
        if (isViolation) {
            if (MainActivity.nightMode) {
                violationsList.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                violationsList.setTextColor(context.getResources().getColor(android.R.color.black));
            }

        } else {
            // Replaces the empty text, so a row with no flags set still shows something.
            violationsList.setText(hint);
            violationsList.setTextColor(idColorTextSecondary);
        }


    }

    @Override
    public int getItemCount() {
        // One row per boolean array, independent of the length of violationsList.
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
