/*
 * Binds a list of thought strings to numbered rows and opens an edit/delete popup menu when a row
 * is tapped. The chosen action goes to the ContextMenuListener with the row position, and any
 * change to the list is left to that listener. Row color depends on shared static state. The row
 * at AutomaticThoughtsFragment.editPositionAutomaticThoughts is drawn in the theme's secondary
 * text color while SessionActivity.editAutomaticThoughts is true. Every other row is white or
 * black according to MainActivity.nightMode.
 */
package st.hromlist.feelinggood.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.SessionActivity;
import st.hromlist.feelinggood.fragments.AutomaticThoughtsFragment;

public class AutomaticThoughtsAdapter extends RecyclerView.Adapter<AutomaticThoughtsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;

        public ViewHolder(LinearLayout v) {
            super(v);
            linearLayout = v;
        }
    }

    /**
     * Holds the caller's list by reference, so changes made by the owner show after the adapter is
     * notified.
     */
    private final ArrayList<String> thinkArray;
    private final Context context;
    private final int idColorTextSecondary;

    public interface ContextMenuListener {
        void onClickDelete(int position);
        void onClickEdit(int position);
    }

    /**
     * Must be set before a menu item is chosen, since both menu handlers call it directly.
     */
    private ContextMenuListener contextMenuListener;

    public void setContextMenuListener(ContextMenuListener contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    public AutomaticThoughtsAdapter(Context context, ArrayList<String> thinkArray) {
        this.context = context;
        this.thinkArray = thinkArray;

        // Resolves textColorSecondary from the current theme once and recycles the TypedArray; if
        // the attribute is missing the color falls back to 0, which is transparent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        idColorTextSecondary = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    @Override
    public AutomaticThoughtsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_item_automatic_thoughts, parent, false);

        return new ViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(AutomaticThoughtsAdapter.ViewHolder holder, int position) {

        LinearLayout linearLayout = holder.linearLayout;
        TextView think = linearLayout.findViewById(R.id.think);
        TextView positionLine = linearLayout.findViewById(R.id.position_line);

        think.setText(thinkArray.get(position));
        // Numbers are 1-based: position 0 shows "1".
        positionLine.setText(String.valueOf(position+1));

        // If edit think - it discolors
        if (AutomaticThoughtsFragment.editPositionAutomaticThoughts == position && SessionActivity.editAutomaticThoughts) {
            think.setTextColor(idColorTextSecondary);
        } else {
            // Change the color of text when nightMode changes
            if (MainActivity.nightMode) {
                // Color is set explicitly in both branches because recycled rows keep their last
                // color, and a row reused from the dimmed one would otherwise stay dim.
                think.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                think.setTextColor(context.getResources().getColor(android.R.color.black));
            }
        }

        // The listener gets the position captured at this bind, so it is current only as long as
        // rows are rebound after the list changes.
        linearLayout.setOnClickListener(view -> {

            PopupMenu myPopupMenu = new PopupMenu(think.getContext(), think);

            myPopupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    // Edit think
                    case R.id.context_menu_edit:
                        contextMenuListener.onClickEdit(position);
                        return true;
                    // Delete element
                    case R.id.context_menu_delete:
                        contextMenuListener.onClickDelete(position);
                        return true;
                    default:
                        return false;
                }
            });

            myPopupMenu.inflate(R.menu.context_menu_autovatic_thoughts);
            myPopupMenu.setGravity(Gravity.END);

            // Forces the menu icons to be shown
            try {
                // PopupMenu keeps its helper in a private field named mPopup; reflection finds it
                // and calls setForceShowIcon(true) on it so icons appear. Any failure is caught
                // and logged, and the menu then opens without icons.
                Field[] fields = myPopupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(myPopupMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        // Stops after the first field named mPopup.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            myPopupMenu.show();
        });
    }

    @Override
    public int getItemCount() {
        return thinkArray.size();
    }
}
