/*
 * Shows each entry of the shared MainActivity.mainListSession list as a row with its name, first
 * date value and before/after emotion percentages. A tap on a row opens a popup menu, and the
 * chosen item goes to a SessionListener together with the row's position. Row count and row
 * content both read the static list directly, so the adapter keeps no copy and its owner must
 * notify it after that list changes. The red and green colors are fixed at construction from
 * MainActivity.themeId, the neutral color comes from the theme, and setColor picks among them for
 * each row by comparing the two levels.
 */
package st.hromlist.feelinggood.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.SessionData;

public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {

    /**
     * Theme's textColorSecondary, used when both levels are equal; getColor falls back to 0 if the
     * attribute does not resolve.
     */
    private final int colorTextSecondary;
    /**
     * Assigned only in colorText, which is why these two are not final.
     */
    private int colorTextGreen, colorTextRed;
    private final Context context;
    private final SessionListener sessionListener;

    public SessionListAdapter(Context context, SessionListener sessionListener) {
        this.context = context;
        this.sessionListener = sessionListener;

        // Runs in the constructor so both colors exist before the first bind; the theme is read
        // only here, so a theme change needs a new adapter.
        colorText();

        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        colorTextSecondary = a.getColor(0, 0);
        a.recycle();
    }

    /**
     * Each callback receives the adapter position that was bound to the tapped row.
     */
    public interface SessionListener {
        void onDeleteSession(int pos);

        void onEditSession(int pos);

        void onShowSession(int pos);

        void onSendSession(int pos);
    }

    @NonNull
    @Override
    public SessionListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.recycler_item_session_list, parent, false);
        return new ViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LinearLayout linearLayout = holder.linearLayout;

        TextView noSession = linearLayout.findViewById(R.id.number_session);
        TextView dateCreateSession = linearLayout.findViewById(R.id.date_session);
        LinearLayout linearLayoutEmotions = linearLayout.findViewById(R.id.level_emotions_container);
        TextView levelEmotionsBefore = linearLayout.findViewById(R.id.level_emotions_before);
        TextView levelEmotionsAfter = linearLayout.findViewById(R.id.level_emotions_after);

        // The position indexes the static list directly, so the list must not shrink between
        // getItemCount and binding without a notify call.
        SessionData s = MainActivity.mainListSession.get(position);

        String textBefore = context.getResources().getString(R.string.recycler_before);
        String textAfter = context.getResources().getString(R.string.recycler_after);
        String name = s.getNameSession();
        int[] levelsEmotions = s.getLevelsEmotions();
        // Only the first element of the date list is shown, and it is cast to String, so a
        // non-String element there throws ClassCastException.
        String date = (String) s.getDateSession().get(0);

        // Index 0 holds the level before and index 1 the level after; levels {60, 25} give
        // textBefore + "60%" and textAfter + "25%".
        String levelEmotionBefore = textBefore + levelsEmotions[0] + "%";
        String levelEmotionAfter = textAfter + levelsEmotions[1] + "%";

        noSession.setText(name);
        dateCreateSession.setText(date);
        // Colors are set on every bind because a recycled row otherwise keeps the previous row's
        // colors.
        setColor(levelEmotionsBefore, levelEmotionsAfter, levelsEmotions);
        levelEmotionsBefore.setText(levelEmotionBefore);
        levelEmotionsAfter.setText(levelEmotionAfter);


        // Replaced on every bind so a recycled row reports its current position; the popup is
        // anchored to the emotions container, not to the whole row.
        linearLayout.setOnClickListener(v -> {
            createContextMenu(linearLayoutEmotions, position);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;

        public ViewHolder(LinearLayout v) {
            super(v);
            linearLayout = v;
        }


    }

    @Override
    public int getItemCount() {
        return MainActivity.mainListSession.size();
    }

    /**
     * Each of the four menu ids maps to one listener callback and consumes the click; any other id
     * returns false so the event is not consumed.
     */
    private void createContextMenu(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.setOnMenuItemClickListener(item -> {

            switch (item.getItemId()) {
                case R.id.context_menu_show:
                    sessionListener.onShowSession(position);
                    return true;
                case R.id.context_menu_edit:
                    sessionListener.onEditSession(position);
                    return true;
                case R.id.context_menu_share:
                    sessionListener.onSendSession(position);
                    return true;
                case R.id.context_menu_delete:
                    sessionListener.onDeleteSession(position);
                    return true;
            }

            return false;
        });
        popupMenu.inflate(R.menu.context_menu_main_list);

        // Aligns the popup with the end edge of its anchor view.
        popupMenu.setGravity(Gravity.END);

        // Force the popup to show menu item icons via the internal helper. If the mPopup field is
        // absent or setForceShowIcon cannot be found or invoked, the exception is only printed and
        // the menu still shows, just without forced icons.
        try {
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

        // Called after the icon-forcing attempt so the helper's flag is already set when the popup
        // appears.
        popupMenu.show();
    }

    /**
     * Before 70 and after 30 gives a red before and a green after, 30 and 70 reverses the two
     * colors, and 50 and 50 shows both in the secondary color.
     */
    private void setColor(TextView levelEmotionsBefore, TextView levelEmotionsAfter, int[] levelsEmotions) {

        int levelBefore = levelsEmotions[0];
        int levelAfter = levelsEmotions[1];

        if (levelBefore > levelAfter) {
            levelEmotionsBefore.setTextColor(colorTextRed);
            levelEmotionsAfter.setTextColor(colorTextGreen);
        } else if (levelBefore < levelAfter) {
            levelEmotionsBefore.setTextColor(colorTextGreen);
            levelEmotionsAfter.setTextColor(colorTextRed);

        } else {
            levelEmotionsBefore.setTextColor(colorTextSecondary);
            levelEmotionsAfter.setTextColor(colorTextSecondary);

        }
    }

    /**
     * Only an exact match with AppThemeLight selects the light colors; any other theme id gets the
     * dark ones.
     */
    private void colorText() {
        if (MainActivity.themeId == R.style.AppThemeLight) {
            colorTextRed = context.getResources().getColor(R.color.colorEmotionsRedThemeLight);
            colorTextGreen = context.getResources().getColor(R.color.colorEmotionsGreenThemeLight);

        } else {
            colorTextRed = context.getResources().getColor(R.color.colorEmotionsRedThemeDark);
            colorTextGreen = context.getResources().getColor(R.color.colorEmotionsGreenThemeDark);

        }
    }

}
