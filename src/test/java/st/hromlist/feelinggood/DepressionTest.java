/*
 * Drives the depression checklist and its history through the real screens. The checklist is
 * started, all 25 questions are answered, and the result's score, band texts and warning are
 * checked along with the entry saved to the history file. The history screen is then checked for
 * its rows, sharing and deletion. The @Before step deletes the history file, so each test starts
 * with no history.
 */
package st.hromlist.feelinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import st.hromlist.feelinggood.adapter.HistoryAdapter;
import st.hromlist.feelinggood.depression.DepressionHistory;
import st.hromlist.feelinggood.depression.Serializable;
import st.hromlist.feelinggood.myclass.CommonMethods;

public class DepressionTest extends AppTest {
    /**
     * Subtitles for bands 1 to 6, indexed by band - 1; bandsBoundsAndWarningQuestions pins the
     * scores each band covers.
     */
    private static final int[] SUBTITLE = {R.string.depression_result_subtitle_1, R.string.depression_result_subtitle_2,
            R.string.depression_result_subtitle_3, R.string.depression_result_subtitle_4,
            R.string.depression_result_subtitle_5, R.string.depression_result_subtitle_6};
    /**
     * Bands 5 and 6 share a single message, so the last two entries are the same string.
     */
    private static final int[] MESSAGE = {R.string.depression_result_message_1, R.string.depression_result_message_2,
            R.string.depression_result_message_3, R.string.depression_result_message_4,
            R.string.depression_result_message_5_6, R.string.depression_result_message_5_6};

    @Before
    public void noHistory() {
        new File(app.getFilesDir(), Serializable.SERIALIZABLE_HISTORY).delete();
    }

    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        MainActivity main = main();
        nav(main, item);
        return follow(main, screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(Activity a, int answer) {
        return ((TextView) a.findViewById(ANSWER[answer])).getCurrentTextColor();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Twenty-five equal answers, one for each question, so all(1) scores 25 and all(4) scores 100.
     */
    private static int[] all(int x) {
        int[] a = new int[25];
        Arrays.fill(a, x);
        return a;
    }

    /**
     * band is 1-based, so band 3 reads SUBTITLE[2] and MESSAGE[2]; warning says whether the
     * warning view must be shown or gone.
     */
    private void result(Activity d, int score, int band, boolean warning) {
        assertEquals(View.GONE, shown(d, R.id.depression_checklist));
        assertEquals(String.valueOf(score), text(d, R.id.depression_result_level));
        assertEquals(d.getString(SUBTITLE[band - 1]), text(d, R.id.depression_result_subtitle));
        assertEquals(d.getString(MESSAGE[band - 1]), text(d, R.id.depression_result_message));
        assertEquals(warning ? View.VISIBLE : View.GONE, shown(d, R.id.depression_result_warning));
        // the history list labels a saved level with the same band
        assertEquals(d.getString(SUBTITLE[band - 1]), HistoryAdapter.getMessage(d, score));
    }

    private List<DepressionHistory> saved() {
        return Serializable.deSerializable(app);
    }

    private static String date(Date d) {
        return CommonMethods.getDate().format(d);
    }

    /**
     * Idles first so the dialog posted by the last action is showing. It then identifies the
     * dialog by its message, which tells apart the several dialogs these screens raise.
     */
    private static AlertDialog dialog(int message) {
        idle();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(a.isShowing());
        assertEquals(a.getContext().getString(message), shadowOf(a).getMessage().toString());
        return a;
    }

    @Test
    public void checklistOfOnesScores25WithWarningAndSavesIt() {
        // Taken before the run so the saved date may match the formatted time either before or
        // after answering, in case the clock ticks over in between.
        Date before = new Date();
        DepressionActivity d = fromDrawer(R.id.nav_depression_checklist, DepressionActivity.class);
        assertEquals(d.getString(R.string.menu_depression_checklist), d.getTitle().toString());
        assertEquals(d.getString(R.string.button_depression_start), text(d, R.id.depression_button_start));
        tap(d, R.id.depression_button_start);
        assertEquals(View.GONE, shown(d, R.id.depression_instruction));
        assertEquals("1", text(d, R.id.depression_counter));
        // Forward does nothing while the question shown is unanswered.
        assertFalse(tap(d, R.id.depression_button_move_right));
        answer(d, 1);
        assertEquals("2", text(d, R.id.depression_counter));
        assertFalse(tap(d, R.id.depression_button_move_right));
        // Back on question 1, the chosen answer is shown in a text colour different from an
        // unchosen one, and forward works again because the question is answered.
        tap(d, R.id.depression_button_move_left);
        assertEquals("1", text(d, R.id.depression_counter));
        assertTrue(color(d, 1) != color(d, 0));
        assertTrue(tap(d, R.id.depression_button_move_right));
        // These 24 ones, added to the first, make 25 answers of 1 and a score of 25, which falls
        // in band 3. The warning shows because the last three questions are answered above 0.
        answer(d, Arrays.copyOf(all(1), 24));

        result(d, 25, 3, true);
        List<DepressionHistory> h = saved();
        assertEquals(1, h.size());
        assertEquals(25, h.get(0).getDepressionLevel());
        assertTrue(Arrays.asList(date(before), date(new Date())).contains(h.get(0).getDate()));
    }

    @Test
    public void skippedFirstQuestionCannotBePassed() {
        DepressionActivity d = fromDrawer(R.id.nav_depression_checklist, DepressionActivity.class);
        tap(d, R.id.depression_button_start);
        // Back from question 1 returns to the instruction, and the button still reads Start
        // because nothing is answered.
        tap(d, R.id.depression_button_move_left);
        assertEquals(View.VISIBLE, shown(d, R.id.depression_instruction));
        assertEquals(d.getString(R.string.button_depression_start), text(d, R.id.depression_button_start));
        tap(d, R.id.depression_button_start);
        assertFalse(tap(d, R.id.depression_button_move_right));
        assertEquals("1", text(d, R.id.depression_counter));
        // answered, back to the instruction it reads Continue and forward stays enabled
        answer(d, 0);
        // The first back goes from question 2 to question 1, and the second goes from question 1
        // to the instruction.
        tap(d, R.id.depression_button_move_left);
        tap(d, R.id.depression_button_move_left);
        assertEquals(d.getString(R.string.button_depression_continue), text(d, R.id.depression_button_start));
        tap(d, R.id.depression_button_start);
        assertTrue(tap(d, R.id.depression_button_move_right));
        // Question 1 is already answered 0, so 24 more zeros complete the checklist with score 0,
        // band 1 and no warning.
        answer(d, Arrays.copyOf(all(0), 24));

        result(d, 0, 1, false);
        assertEquals(0, saved().get(0).getDepressionLevel());
    }

    @Test
    public void bandsBoundsAndWarningQuestions() {
        // Each sum lies just inside a band edge, so the pairs trace the bounds: up to 5 is band 1,
        // 6 to 10 band 2, 11 to 25 band 3, 26 to 50 band 4, 51 to 75 band 5, and 76 and up band 6.
        // Only sums above 88 expect the warning.
        int[] sums = {5, 6, 10, 11, 25, 26, 50, 51, 75, 76, 100};
        int[] bands = {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
        for (int i = 0; i < sums.length; i++) {
            int[] a = new int[25];
            // Spreads the sum as 4s from the first question, with the remainder last; for example,
            // 11 gives 4, 4, 3 and then zeros, as rest falls from 11 to 7 to 3 to 0.
            for (int q = 0, rest = sums[i]; rest > 0; rest -= a[q++]) a[q] = Math.min(4, rest);
            result(take(a), sums[i], bands[i], sums[i] > 88);
        }
        // A single 1 on question index 21 to 24 scores 1 in band 1, yet indexes 22 to 24, the last
        // three questions, must show the warning whatever the total.
        for (int q = 21; q < 25; q++) {
            int[] a = new int[25];
            a[q] = 1;
            result(take(a), 1, 1, q >= 22);
        }
        // Every finished checklist is saved: 11 from the sums and 4 from the single answers.
        assertEquals(sums.length + 4, saved().size());
    }

    private DepressionActivity take(int[] answers) {
        // Built directly rather than through the drawer, since only the checklist screen is
        // needed.
        DepressionActivity d = Robolectric.buildActivity(DepressionActivity.class).setup().get();
        tap(d, R.id.depression_button_start);
        answer(d, answers);
        return d;
    }

    @Test
    public void instructionAndLeavingTheChecklist() {
        DepressionActivity d = Robolectric.buildActivity(DepressionActivity.class).setup().get();
        // A bare menu item carrying only the id is handed straight to the activity's handler.
        d.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_menu_depression_instruction));
        dialog(R.string.depression_instructions_message_top).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // nothing answered yet: back leaves without asking
        tap(d, R.id.depression_button_start);
        d.onBackPressed();
        assertTrue(d.isFinishing());

        d = Robolectric.buildActivity(DepressionActivity.class).setup().get();
        tap(d, R.id.depression_button_start);
        answer(d, 2);
        d.onBackPressed();
        // Negative stays on the checklist at the same question; positive, reached below through
        // the toolbar's home button, leaves it.
        dialog(R.string.dialog_message_exit_checklist).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isFinishing());
        assertEquals("2", text(d, R.id.depression_counter));
        d.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        dialog(R.string.dialog_message_exit_checklist).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(d.isFinishing());

        // the result screen is left by its stop button or by back, without asking
        d = take(all(4));
        tap(d, R.id.depression_button_stop);
        assertTrue(d.isFinishing());
        d = take(all(0));
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    @Test
    public void historyListsSharesAndDeletes() {
        // Writes two entries to the history file through the app's own serializer, then clears the
        // static list so the screen must load them from the file.
        HistoryActivity.depressionHistories = new ArrayList<>(Arrays.asList(
                new DepressionHistory(25, "01 Feb 2024 / 10:00 AM"), new DepressionHistory(80, "02 Feb 2024 / 11:00 PM")));
        Serializable.serializable(app);
        HistoryActivity.depressionHistories = null;

        HistoryActivity h = fromDrawer(R.id.nav_history, HistoryActivity.class);
        idle();
        assertEquals(h.getString(R.string.menu_history), h.getTitle().toString());
        RecyclerView list = h.findViewById(R.id.recycler_history);
        assertEquals(View.GONE, shown(h, R.id.list_empty));
        row(list, 0, "25", R.string.depression_result_subtitle_3, "01 Feb 2024 / 10:00 AM");
        row(list, 1, "80", R.string.depression_result_subtitle_6, "02 Feb 2024 / 11:00 PM");

        // Sharing row 0 sends its level, band subtitle and date as one text through a chooser.
        h.onClickShare(0);
        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(h.getString(R.string.send_history), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(h.getString(R.string.depression_result_title) + " 25\n" + h.getString(R.string.depression_result_subtitle_3)
                + "\n01 Feb 2024 / 10:00 AM\n", send.getStringExtra(Intent.EXTRA_TEXT));
        // Position 2 is past the two rows, so nothing is started.
        h.onClickShare(2);
        assertNull(shadowOf(h).getNextStartedActivity());

        h.onClickDelete(0);
        // Negative keeps both entries; only positive removes the row from both the file and the
        // list.
        dialog(R.string.dialog_message_delete_history).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, saved().size());
        h.onClickDelete(0);
        dialog(R.string.dialog_message_delete_history).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, saved().size());
        assertEquals(80, saved().get(0).getDepressionLevel());
        row(list, 0, "80", R.string.depression_result_subtitle_6, "02 Feb 2024 / 11:00 PM");

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // After one deletion position 1 no longer exists, so no new dialog is raised and the
        // latest dialog is still the earlier one.
        h.onClickDelete(1);
        idle();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        h.onClickDelete(0);
        dialog(R.string.dialog_message_delete_history).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the last row hides the list and shows the empty view in its place.
        assertTrue(saved().isEmpty());
        assertEquals(View.VISIBLE, shown(h, R.id.list_empty));
        assertEquals(View.GONE, list.getVisibility());
    }

    private static void row(RecyclerView list, int position, String level, int band, String date) {
        // Measuring and laying out the list at a fixed 480 by 800 makes it bind view holders,
        // which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(level, ((TextView) v.findViewById(R.id.depression_level)).getText().toString());
        assertEquals(list.getContext().getString(band), ((TextView) v.findViewById(R.id.depression_message)).getText().toString());
        assertEquals(date, ((TextView) v.findViewById(R.id.depression_date)).getText().toString());
    }

    @Test
    public void emptyHistoryShowsListEmpty() {
        HistoryActivity h = fromDrawer(R.id.nav_history, HistoryActivity.class);
        // With no saved history, the empty view and its text are shown and the list is hidden.
        assertEquals(View.VISIBLE, shown(h, R.id.list_empty));
        assertEquals(View.GONE, shown(h, R.id.recycler_history));
        assertEquals(h.getString(R.string.list_empty_text),
                ((TextView) ((android.view.ViewGroup) h.findViewById(R.id.list_empty)).getChildAt(0)).getText().toString());
    }
}
