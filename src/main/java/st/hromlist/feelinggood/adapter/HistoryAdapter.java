/*
 * Lists depression test results taken straight from the static HistoryActivity.depressionHistories
 * list, showing each score, a message for the score band and the date. Tapping a row opens a
 * share/delete popup anchored at the row's message text. The popup passes the holder's current
 * adapter position to the ContextMenuListener given at construction. The adapter keeps no list of
 * its own, so getItemCount and onBindViewHolder always read the same static list. getMessage is
 * static and maps any score to its band text without needing an adapter.
 */
package st.hromlist.feelinggood.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import st.hromlist.feelinggood.HistoryActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.depression.DepressionHistory;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * Handed to every view holder at creation, so all rows report to the same listener.
     */
    private final ContextMenuListener contextMenuListener;

    public interface ContextMenuListener {
        void onClickDelete(int position);
        void onClickShare(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ContextMenuListener contextMenuListener;
        private final TextView level;
        private final TextView message;
        private final TextView date;

        // Events are set by .setOnClickListener()
        public ViewHolder(View view, ContextMenuListener contextMenuListener) {
            super(view);
            this.contextMenuListener = contextMenuListener;
            // Right after inflation with attachToRoot false the item has no parent, so
            // getRootView() is the item view itself and the whole row takes the click.
            view.getRootView().setOnClickListener(this);

            level = view.findViewById(R.id.depression_level);
            message = view.findViewById(R.id.depression_message);
            date = view.findViewById(R.id.depression_date);
        }

        @Override
        public void onClick(View view) {
            // Open menu
            int position = getAdapterPosition();
            // The popup anchors on the message text view, not on the tapped row.
            createMenu(message, position);
        }

        private void createMenu(View view, int position) {

            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);

            //This listener works when click on a menu item
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    // Share item
                    case R.id.context_menu_share:
                        contextMenuListener.onClickShare(position);
                        return true;
                    // Delete item
                    case R.id.context_menu_delete:
                        contextMenuListener.onClickDelete(position);
                        return true;
                    default:
                        return false;
                }
            });

            // Inflate menu
            popupMenu.inflate(R.menu.context_menu_depression_history);

            popupMenu.setGravity(Gravity.END);

            // Forces the menu icons to be shown
            try {
                // PopupMenu keeps its helper in a private field named mPopup; reflection calls
                // setForceShowIcon(true) on it so icons appear. Any failure is only logged, and
                // the menu opens without icons.
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            popupMenu.show();
        }
    }

    public HistoryAdapter(Context context, ContextMenuListener contextMenuListener) {
        this.context = context;
        this.contextMenuListener = contextMenuListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_history_list, parent, false);
        return new ViewHolder(itemView, contextMenuListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Indexes the static list shared with HistoryActivity; positions stay in range only while
        // every change to that list is followed by a notify call.
        DepressionHistory depressionHistory = HistoryActivity.depressionHistories.get(position);

        holder.level.setText(String.valueOf(depressionHistory.getDepressionLevel()));
        holder.message.setText(getMessage(context, depressionHistory.getDepressionLevel()));
        holder.date.setText(depressionHistory.getDate());
    }

    @Override
    public int getItemCount() {
        return HistoryActivity.depressionHistories.size();
    }

    /**
     * Bands are 0–5, 6–10, 11–25, 26–50, 51–75 and 76 or more. For example 10 gives subtitle_2, 11
     * gives subtitle_3, 75 gives subtitle_5 and 76 gives subtitle_6, and any negative score falls
     * into subtitle_1.
     */
    public static String getMessage(Context context, int depressionLevel) {

        if (depressionLevel < 6) {
            return context.getString(R.string.depression_result_subtitle_1);
        } else if (depressionLevel < 11) {
            return context.getString(R.string.depression_result_subtitle_2);
        } else if (depressionLevel < 26) {
            return context.getString(R.string.depression_result_subtitle_3);
        } else if (depressionLevel < 51) {
            return context.getString(R.string.depression_result_subtitle_4);
        } else if (depressionLevel < 76) {
            return context.getString(R.string.depression_result_subtitle_5);
        } else {
            return context.getString(R.string.depression_result_subtitle_6);
        }
    }
}
