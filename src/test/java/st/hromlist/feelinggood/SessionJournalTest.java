/*
 * Robolectric tests of the session journal. The list in MainActivity is loaded from
 * main_list_0.0.3.json into the static MainActivity.mainListSession. SessionActivity is opened for
 * a result to write a new session or edit a saved one, and a session is also shown read-only,
 * shared or deleted. The helpers hand control between the two activities as Android would: open()
 * records the requested intent in asked and builds sc, then back() sends sc's result to mc for
 * that same intent, so open() must come before back(). twoSessions() writes the file before
 * start(), and restart() is used to check what was written to it.
 */
package st.hromlist.feelinggood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.util.List;

import st.hromlist.feelinggood.fragments.EmptySessionFragment;
import st.hromlist.feelinggood.fragments.SessionFragment;
import st.hromlist.feelinggood.fragments.SessionListFragment;
import st.hromlist.feelinggood.myclass.SessionData;

/** Issue 5: the session journal, run from MainActivity, with main_list_0.0.3.json kept across restarts. */
public class SessionJournalTest extends AppTest {
    /**
     * mc is set by start(), and sc by open().
     */
    private ActivityController<MainActivity> mc;
    private ActivityController<SessionActivity> sc;
    /**
     * The intent of the latest request, kept so back() can deliver the result to that same
     * request.
     */
    private Intent asked;

    /** Two sessions of two lines each: #1 (80 → 30) and #2 (20 → 60). */
    private void twoSessions() throws Exception {
        // Ten flags, all false: the flag row used for every line of the stored sessions.
        String f = "[false,false,false,false,false,false,false,false,false,false]";
        // Two sessions under "sessionDataArrayList", in the same field layout the app reads at
        // start.
        String json = "{\"sessionDataArrayList\":[" + s("#1 Work", 80, 30, "I always fail", "They laugh at me", f)
                + "," + s("#2 Home", 20, 60, "Nobody calls", "I am boring", f) + "]}";
        // MODE_PRIVATE replaces any earlier content, so each test starts from just these two
        // sessions.
        try (FileOutputStream out = app.openFileOutput("main_list_0.0.3.json", Context.MODE_PRIVATE)) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    /**
     * One session as JSON: levels as [before, after], two thoughts, rational responses "Not
     * always" for the first line and empty for the second, one flag row per line, a fixed date and
     * the name.
     */
    private static String s(String name, int before, int after, String t1, String t2, String f) {
        return "{\"levelsEmotions\":[" + before + "," + after + "],\"automaticThoughts\":[\"" + t1 + "\",\"" + t2
                + "\"],\"rationalResponse\":[\"Not always\",\"\"],\"violationsCognition\":[" + f + "," + f
                + "],\"dateSession\":[\"01 Mar 2024 / 10:00 AM\",2024,2,1,\"10:00:00 AM\"],\"nameSession\":\"" + name + "\"}";
    }

    private MainActivity start() {
        // Calls idle() before the activity is handed back.
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mc.get();
    }

    /** A restart of the app: fresh statics, same files, MainActivity started again. */
    private MainActivity restart() throws Exception {
        freshProcess();
        return start();
    }

    private List<SessionData> sessions() {
        // The live static list is returned, so reads after restart() see what was loaded from the
        // file.
        return MainActivity.mainListSession;
    }

    /** Opens the SessionActivity that MainActivity has just asked for, MainActivity going to the background. */
    private SessionActivity open() {
        // A start for a result is recorded both in the for-result queue and in the plain queue.
        // The plain copy is drained here so later null checks see only new starts.
        ShadowActivity.IntentForResult next = shadowOf(mc.get()).getNextStartedActivityForResult();
        asked = next.intent;
        shadowOf(mc.get()).getNextStartedActivity(); // the same start, in the plain queue
        // MainActivity goes to the background before SessionActivity is built.
        mc.pause().stop();
        sc = Robolectric.buildActivity(SessionActivity.class, asked).setup();
        idle();
        return sc.get();
    }

    /** SessionActivity has finished: its result goes back to MainActivity as Android would deliver it. */
    private MainActivity back() {
        SessionActivity s = sc.get();
        // back() is only for a SessionActivity that has already finished.
        assertTrue(s.isFinishing());
        sc.pause().stop().destroy();
        // Delivers the recorded result code and data to MainActivity's result callback for the
        // intent saved in asked.
        shadowOf(mc.get()).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        mc.restart().resume();
        idle();
        return mc.get();
    }

    private static AlertDialog dialog(FragmentActivity a, String tag) {
        // Idles first, because a DialogFragment is added to its manager asynchronously. The cast
        // expects the fragment's dialog to be an android.app.AlertDialog.
        idle();
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void yes(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(Activity a, int list, int i) {
        // findViewHolderForAdapterPosition is null for a row not yet laid out, so the list is
        // idled first. A row off screen would throw here.
        idle();
        RecyclerView r = a.findViewById(list);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row and chooses the item of its popup menu. */
    private static void popup(View row, int item) {
        // The popup opens as its own window. The last view added to the window manager is taken as
        // that popup, and its ListView is searched for the item id. The click is made by position,
        // and an id that is not found fails the test.
        row.performClick();
        idle();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                row.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = find(views.get(views.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no such item in the popup");
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null if there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * An empty line is sent too: the test expects it to add nothing.
     */
    private static void write(SessionActivity s, String line) {
        ((EditText) s.findViewById(R.id.edit_text)).setText(line);
        s.findViewById(R.id.send).performClick();
        idle();
    }

    private static List<String> thoughts(int i) {
        return MainActivity.mainListSession.get(i).getAutomaticThoughts();
    }

    private static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    private static void choose(FragmentActivity a, int item) {
        Toolbar tb = a.findViewById(R.id.toolbar);
        // Calls the handler directly with the item from the toolbar's own menu, rather than
        // tapping a view.
        a.onOptionsItemSelected(tb.getMenu().findItem(item));
        idle();
    }

    private static void no(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static String title(FragmentActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static int color(View row, int id) {
        // Text colour is how the tests tell the red and green levels apart.
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /** A new session from the floating button, the "before" dialog left with Cancel. */
    private SessionActivity fab(MainActivity main) {
        main.findViewById(R.id.floating_action_button).performClick();
        SessionActivity s = open();
        no(dialog(s, "LEVEL_EMOTIONS_BEFORE_TAG"));
        return s;
    }

    /** Back from a new session: the "after" dialog is saved and the session closes. */
    private MainActivity leaveNew(SessionActivity s) {
        // Back on a new session asks for the "after" level. OK saves it, and the session finishes.
        s.onBackPressed();
        yes(dialog(s, "LEVEL_EMOTIONS_AFTER_TAG"));
        return back();
    }

    /** Chooses an item of the popup of row i of the session list. */
    private void pick(int i, int item) {
        // Row i of the main list is tapped, and the popup item is chosen from it.
        popup(row(mc.get(), R.id.recycler_session_list, i), item);
    }

    private SessionActivity edit(int i) {
        pick(i, R.id.context_menu_edit);
        return open();
    }

    private static void tab(SessionActivity s, int i) {
        ((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(i);
        idle();
    }

    private static SessionListFragment list() {
        return SessionListFragment.getInstance();
    }

    @Test
    public void listShowsStoredSessionsWithLevelsColoured() throws Exception {
        twoSessions();
        MainActivity main = start();
        View list = main.findViewById(R.id.recycler_session_list);
        // With two stored sessions the list is visible and the start placeholder is hidden.
        assertEquals(2, count(main, R.id.recycler_session_list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.start_new_session).getVisibility());
        View r0 = row(main, R.id.recycler_session_list, 0), r1 = row(main, R.id.recycler_session_list, 1);
        assertEquals("#1 Work", text(r0, R.id.number_session));
        assertEquals("01 Mar 2024 / 10:00 AM", text(r0, R.id.date_session));
        assertEquals("Before: 80%", text(r0, R.id.level_emotions_before));
        assertEquals("After: 30%", text(r0, R.id.level_emotions_after));
        assertEquals("#2 Home", text(r1, R.id.number_session));
        assertEquals("After: 60%", text(r1, R.id.level_emotions_after));
        // The higher level of each session is expected in red and the lower in green: 80 red and
        // 30 green for #1, 20 green and 60 red for #2.
        int red = main.getColor(R.color.colorEmotionsRedThemeLight), green = main.getColor(R.color.colorEmotionsGreenThemeLight);
        assertEquals(red, color(r0, R.id.level_emotions_before));
        assertEquals(green, color(r0, R.id.level_emotions_after));
        assertEquals(green, color(r1, R.id.level_emotions_before));
        assertEquals(red, color(r1, R.id.level_emotions_after));
    }

    @Test
    public void newSessionFromFloatingButtonIsListedAndKept() throws Exception {
        twoSessions();
        MainActivity main = start();
        main.findViewById(R.id.floating_action_button).performClick();
        SessionActivity s = open();
        // The new session is numbered one past the two stored ones.
        assertEquals(SessionActivity.SESSION_NEW, asked.getStringExtra(SessionActivity.SESSION_TAG));
        assertEquals("#3 New session", title(s));
        no(dialog(s, "LEVEL_EMOTIONS_BEFORE_TAG"));
        main = leaveNew(s);
        assertEquals(3, count(main, R.id.recycler_session_list));
        View r2 = row(main, R.id.recycler_session_list, 2);
        assertEquals("#3 New session", text(r2, R.id.number_session));
        // equal levels (0 and 0) take neither red nor green
        assertEquals(color(r2, R.id.level_emotions_before), color(r2, R.id.level_emotions_after));
        assertFalse(color(r2, R.id.level_emotions_before) == main.getColor(R.color.colorEmotionsRedThemeLight));
        // Reload from the file: the new session was saved, as the third entry.
        restart();
        assertEquals(3, sessions().size());
        assertEquals("#3 New session", sessions().get(2).getNameSession());
    }

    @Test
    public void newSessionFromDrawerReplacesThePlaceholder() throws Exception {
        MainActivity main = start();
        // With no file, the placeholder for starting a session shows instead of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_new_session).getVisibility());
        nav(main, R.id.nav_new_session);
        SessionActivity s = open();
        no(dialog(s, "LEVEL_EMOTIONS_BEFORE_TAG"));
        main = leaveNew(s);
        assertEquals(View.GONE, main.findViewById(R.id.start_new_session).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_session_list).getVisibility());
        View r0 = row(main, R.id.recycler_session_list, 0);
        assertEquals("#1 New session", text(r0, R.id.number_session));
        restart();
        assertEquals(1, sessions().size());
    }

    @Test
    public void emotionLevelsBeforeAndAfterAreStoredAndShown() throws Exception {
        twoSessions();
        MainActivity main = start();
        main.findViewById(R.id.floating_action_button).performClick();
        SessionActivity s = open();
        AlertDialog d = dialog(s, "LEVEL_EMOTIONS_BEFORE_TAG");
        ((SeekBar) d.findViewById(R.id.level_emotions_seek_bar)).setProgress(40);
        d.findViewById(R.id.level_emotions_button_plus).performClick();
        assertEquals("41%", ((TextView) d.findViewById(R.id.number_emotions)).getText().toString());
        yes(d);
        Toolbar tb = s.findViewById(R.id.toolbar);
        assertEquals("Д:41%", tb.getMenu().getItem(0).getTitle().toString());
        choose(s, R.id.toolbar_menu_level_emotions_after);
        d = dialog(s, "LEVEL_EMOTIONS_AFTER_TAG");
        ((SeekBar) d.findViewById(R.id.level_emotions_seek_bar)).setProgress(21);
        d.findViewById(R.id.level_emotions_button_minus).performClick();
        yes(d);
        assertEquals("П:20%", tb.getMenu().getItem(1).getTitle().toString());
        assertFalse(s.isFinishing());
        s.onBackPressed(); // the level "after" is set: no second question
        main = back();
        View r2 = row(main, R.id.recycler_session_list, 2);
        assertEquals("Before: 41%", text(r2, R.id.level_emotions_before));
        assertEquals("After: 20%", text(r2, R.id.level_emotions_after));
        restart();
        // Both levels were stored for the new session, at index 2 after the two stored ones.
        assertArrayEquals(new int[]{41, 20}, sessions().get(2).getLevelsEmotions());
    }

    @Test
    public void thoughtsAreNumberedInAllThreeTabsUpToTen() throws Exception {
        twoSessions();
        SessionActivity s = fab(start());
        write(s, "First");
        write(s, "Second");
        // Two real lines are kept, and the empty one adds nothing.
        write(s, "");
        assertEquals(2, thoughts(2).size());
        // Each line appears in all three tabs, numbered from 1. The distortions row uses its own
        // position view.
        for (int list : new int[]{R.id.recycler_automatic_thoughts, R.id.recycler_violations_cognition,
                R.id.recycler_rational_response}) {
            assertEquals(2, count(s, list));
            assertEquals("2", text(row(s, list, 1), list == R.id.recycler_violations_cognition
                    ? R.id.position_violations_line : R.id.position_line));
        }
        assertEquals("Second", text(row(s, R.id.recycler_automatic_thoughts, 1), R.id.think));
        for (int i = 3; i <= 11; i++) write(s, "Line " + i);
        assertEquals(10, thoughts(2).size());
        assertEquals(s.getString(R.string.limit_lines), ShadowToast.getTextOfLatestToast());
        sc.pause().stop(); // the app goes to the background and is ended there
        restart();
        assertEquals(10, thoughts(2).size());
        assertEquals("Line 10", thoughts(2).get(9));
        // The rational responses grow with the thoughts, one entry for each line.
        assertEquals(10, sessions().get(2).getRationalResponse().size());
    }

    @Test
    public void editAndDeleteOneLine() throws Exception {
        twoSessions();
        start();
        SessionActivity s = edit(0);
        popup(row(s, R.id.recycler_automatic_thoughts, 0), R.id.context_menu_edit);
        assertEquals("I always fail", ((EditText) s.findViewById(R.id.edit_text)).getText().toString());
        write(s, "I sometimes fail");
        popup(row(s, R.id.recycler_automatic_thoughts, 1), R.id.context_menu_delete);
        yes(dialog(s, "AUTOMATIC_THOUGHTS_TAG"));
        SessionData d = sessions().get(0);
        assertEquals(List.of("I sometimes fail"), d.getAutomaticThoughts());
        assertEquals(1, d.getViolationsCognition().size());
        assertEquals(List.of("Not always"), d.getRationalResponse());
        for (int list : new int[]{R.id.recycler_automatic_thoughts, R.id.recycler_violations_cognition,
                R.id.recycler_rational_response}) {
            assertEquals(1, count(s, list));
        }
        s.onBackPressed();
        back();
        restart();
        assertEquals(List.of("I sometimes fail"), thoughts(0));
        assertEquals(List.of("Not always"), sessions().get(0).getRationalResponse());
    }

    @Test
    public void distortionsChosenForALineShowOnItsRow() throws Exception {
        twoSessions();
        start();
        SessionActivity s = edit(1);
        tab(s, 1);
        // Row 1 of session #2 gets distortions 0 and 3. The row lists their labels joined by a
        // newline, and the untouched row 0 still shows the hint.
        row(s, R.id.recycler_violations_cognition, 1).performClick();
        AlertDialog d = dialog(s, "VIOLATIONS_COGNITION_TAG");
        d.getListView().performItemClick(null, 0, 0);
        d.getListView().performItemClick(null, 3, 0);
        yes(d);
        String[] labels = s.getResources().getStringArray(R.array.violations_array);
        assertEquals(labels[0] + "\n" + labels[3], text(row(s, R.id.recycler_violations_cognition, 1), R.id.violations_list));
        assertEquals(s.getString(R.string.hint_new_violations), text(row(s, R.id.recycler_violations_cognition, 0), R.id.violations_list));
        s.onBackPressed();
        back();
        restart();
        boolean[] f = sessions().get(1).getViolationsCognition().get(1);
        assertTrue(f[0] && f[3] && !f[1]);
        assertFalse(sessions().get(1).getViolationsCognition().get(0)[0]);
    }

    @Test
    public void rationalResponseIsWrittenForALine() throws Exception {
        twoSessions();
        start();
        SessionActivity s = edit(1);
        tab(s, 2);
        // The field stays hidden on the rational tab until a row is tapped, and hides again after
        // sending.
        EditText field = s.findViewById(R.id.edit_text);
        assertEquals(View.INVISIBLE, field.getVisibility());
        row(s, R.id.recycler_rational_response, 1).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        write(s, "My sister called yesterday");
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertEquals("My sister called yesterday", text(row(s, R.id.recycler_rational_response, 1), R.id.think));
        s.onBackPressed();
        back();
        restart();
        assertEquals(List.of("Not always", "My sister called yesterday"), sessions().get(1).getRationalResponse());
    }

    @Test
    public void renameSession() throws Exception {
        twoSessions();
        SessionActivity s = fab(start());
        choose(s, R.id.toolbar_menu_rename_session);
        AlertDialog d = dialog(s, "");
        // The rename dialog starts with the current name.
        EditText name = d.findViewById(R.id.rename_session_edit);
        assertEquals("#3 New session", name.getText().toString());
        name.setText("Exam day");
        yes(d);
        assertEquals("Exam day", title(s));
        MainActivity main = leaveNew(s);
        assertEquals("Exam day", text(row(main, R.id.recycler_session_list, 2),
                R.id.number_session));
        restart();
        assertEquals("Exam day", sessions().get(2).getNameSession());
    }

    @Test
    public void savedSessionIsEditedAndItsRowRefreshed() throws Exception {
        twoSessions();
        MainActivity main = start();
        SessionActivity s = edit(1);
        // An edit request carries SESSION_EDIT and the row position, here 1.
        assertEquals(SessionActivity.SESSION_EDIT, asked.getStringExtra(SessionActivity.SESSION_TAG));
        assertEquals(1, asked.getIntExtra("POSITION_SESSION", -1));
        assertEquals("#2 Home", title(s));
        Toolbar tb = s.findViewById(R.id.toolbar);
        assertEquals("П:60%", tb.getMenu().getItem(1).getTitle().toString());
        assertEquals(2, count(s, R.id.recycler_automatic_thoughts));
        // With no line chosen, a written line is added as the third thought.
        write(s, "Nothing works");
        choose(s, R.id.toolbar_menu_level_emotions_after);
        AlertDialog d = dialog(s, "LEVEL_EMOTIONS_AFTER_TAG");
        ((SeekBar) d.findViewById(R.id.level_emotions_seek_bar)).setProgress(10);
        yes(d);
        s.onBackPressed();
        main = back();
        assertEquals("After: 10%", text(row(main, R.id.recycler_session_list, 1),
                R.id.level_emotions_after));
        restart();
        assertEquals(3, thoughts(1).size());
        assertEquals("Nothing works", thoughts(1).get(2));
        assertEquals(10, sessions().get(1).getLevelsEmotions()[1]);
        // An edited session replaces its entry, so the count stays at two.
        assertEquals(2, sessions().size());
    }

    @Test
    public void sessionIsShownReadOnly() throws Exception {
        twoSessions();
        MainActivity main = start();
        pick(1, R.id.context_menu_show);
        // On a normal screen, showing a session starts SessionHistoryActivity with three tabs.
        SessionHistoryActivity h = follow(main, SessionHistoryActivity.class);
        idle();
        assertEquals("#2 Home", title(h));
        TabLayout tabs = h.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("I am boring", text(row(h, R.id.recycler_automatic_thoughts_history, 1), R.id.think));
        assertEquals(2, count(h, R.id.recycler_violations_cognition_history));
        tabs.getTabAt(2).select();
        assertEquals("Not always", text(row(h, R.id.recycler_rational_response_history, 0), R.id.rational_history));
        // The notice for an empty session stays hidden because this session has lines.
        assertEquals(View.GONE, h.findViewById(R.id.session_empty).getVisibility());
    }

    @Test
    public void oneSessionIsShared() throws Exception {
        twoSessions();
        MainActivity main = start();
        // Sharing starts a chooser that wraps ACTION_SEND. Its text holds this session's name and
        // lines and none of the other session.
        pick(0, R.id.context_menu_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.send_session_content), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("#1 Work") && text.contains("I always fail") && text.contains("They laugh at me")
                && text.contains("Not always") && !text.contains("#2 Home"));
    }

    @Test
    public void oneSessionIsDeleted() throws Exception {
        twoSessions();
        MainActivity main = start();
        pick(0, R.id.context_menu_delete);
        // Once confirmed, #2 moves up to row 0, and the deletion is saved to the file.
        yes(dialog(main, "DELETE_SESSION"));
        assertEquals(1, count(main, R.id.recycler_session_list));
        assertEquals("#2 Home", text(row(main, R.id.recycler_session_list, 0),
                R.id.number_session));
        restart();
        assertEquals(1, sessions().size());
        assertEquals("#2 Home", sessions().get(0).getNameSession());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void wideScreenShowsTheSessionInThePaneBesideTheList() throws Exception {
        twoSessions();
        MainActivity main = start();
        FragmentManager fm = main.getSupportFragmentManager();
        // On this wide landscape configuration a pane beside the list holds a placeholder until a
        // session is shown.
        assertTrue(fm.findFragmentById(R.id.session_fragment_container) instanceof EmptySessionFragment);
        pick(0, R.id.context_menu_show);
        pick(1, R.id.context_menu_show);
        // Showing a session fills the pane and starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // the pages of the session shown first went with its pane
        assertEquals(2, fm.getFragments().size());
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("I am boring", text(row(main, R.id.recycler_automatic_thoughts_history, 1), R.id.think));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar subtitle follows the selected tab.
        assertEquals(main.getString(R.string.automatic_thoughts), toolbar.getSubtitle().toString());
        tabs.getTabAt(2).select();
        assertEquals(main.getString(R.string.rational_response), toolbar.getSubtitle().toString());

        pick(1, R.id.context_menu_delete);
        // A cancelled deletion leaves the shown session in the pane.
        no(dialog(main, "DELETE_SESSION"));
        assertTrue(fm.findFragmentById(R.id.session_fragment_container) instanceof SessionFragment);
        // a row above the shown session is deleted: the pane keeps it, now as row 0
        pick(0, R.id.context_menu_delete);
        yes(dialog(main, "DELETE_SESSION"));
        assertEquals("I am boring", text(row(main, R.id.recycler_automatic_thoughts_history, 1), R.id.think));
        // Deleting the session in the pane puts the placeholder back and clears the subtitle.
        pick(0, R.id.context_menu_delete);
        yes(dialog(main, "DELETE_SESSION"));
        assertTrue(fm.findFragmentById(R.id.session_fragment_container) instanceof EmptySessionFragment);
        assertEquals("", toolbar.getSubtitle().toString());
    }

    // Rules and error paths the jobs rest on

    @Test
    public void emptyOrBrokenSessionFileStartsAnEmptyList() throws Exception {
        // An empty file and a cut-off JSON both load as an empty list and show the placeholder.
        // Each case restarts the app after writing the file.
        for (String saved : new String[]{"", "{\"sessionDataArrayList\":[{\"nameSession\""}) {
            try (FileOutputStream out = app.openFileOutput("main_list_0.0.3.json", Context.MODE_PRIVATE)) {
                out.write(saved.getBytes("UTF-8"));
            }
            MainActivity main = restart();
            assertEquals(View.VISIBLE, main.findViewById(R.id.start_new_session).getVisibility());
            assertTrue(sessions().isEmpty());
        }
    }

    @Test
    public void levelButtonsStopAt0And100() throws Exception {
        twoSessions();
        start().findViewById(R.id.floating_action_button).performClick();
        SessionActivity s = open();
        AlertDialog d = dialog(s, "LEVEL_EMOTIONS_BEFORE_TAG");
        TextView shown = d.findViewById(R.id.number_emotions);
        // Minus at 0 stays at 0, and plus at 100 stays at 100.
        d.findViewById(R.id.level_emotions_button_minus).performClick();
        assertEquals("0%", shown.getText().toString());
        ((SeekBar) d.findViewById(R.id.level_emotions_seek_bar)).setProgress(100);
        d.findViewById(R.id.level_emotions_button_plus).performClick();
        assertEquals("100%", shown.getText().toString());
        yes(d);
        // Confirming the "before" level already stores it in the list while the session is still
        // open.
        assertEquals(100, sessions().get(2).getLevelsEmotions()[0]);
    }

    @Test
    public void backAsksForEmotionsAfterOnce() throws Exception {
        twoSessions();
        SessionActivity s = fab(start());
        // The first Back asks for the "after" level. After Cancel, a second Back leaves without
        // asking, and the session is still kept.
        s.onBackPressed();
        assertFalse(s.isFinishing());
        no(dialog(s, "LEVEL_EMOTIONS_AFTER_TAG"));
        s.onBackPressed();
        assertEquals(3, count(back(), R.id.recycler_session_list));
    }

    @Test
    public void sessionNumbersGoOnAcrossRestartAndDeletion() throws Exception {
        twoSessions();
        leaveNew(fab(start()));
        MainActivity main = restart();
        list().onDeleteSession(2);
        yes(dialog(main, "DELETE_SESSION"));
        leaveNew(fab(main));
        // After #3 is created, the app restarts, and #3 is deleted, the list has two entries, yet
        // the next session is #4. Numbers are not taken from the list size.
        assertEquals("#4 New session", sessions().get(2).getNameSession());
    }

    @Test
    public void rowsActOnTheirOwnSessionAndPositionsPastTheEndAreIgnored() throws Exception {
        twoSessions();
        MainActivity main = start();
        // After deleting row 0, row 0 acts on #2. Position 1 is then past the end, and every
        // action on it is ignored: no start and no dialog.
        list().onDeleteSession(0);
        yes(dialog(main, "DELETE_SESSION"));
        popup(row(main, R.id.recycler_session_list, 0), R.id.context_menu_show);
        assertEquals("#2 Home", title(follow(main, SessionHistoryActivity.class)));
        list().onShowSession(1);
        list().onEditSession(1);
        list().onSendSession(1);
        list().onDeleteSession(1);
        idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("DELETE_SESSION"));
    }

    @Test
    public void sessionWithoutLinesIsShownEmptyAndNotShared() throws Exception {
        twoSessions();
        MainActivity main = leaveNew(fab(start()));
        // A session without lines is not shared, and only a toast shows.
        list().onSendSession(2);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.toast_session_is_empty), ShadowToast.getTextOfLatestToast());
        list().onShowSession(2);
        SessionHistoryActivity h = follow(main, SessionHistoryActivity.class);
        idle();
        // Shown read-only, it displays the empty notice in place of the list.
        assertEquals(View.VISIBLE, h.findViewById(R.id.session_empty).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.recycler_automatic_thoughts_history).getVisibility());
    }

    @Test
    public void cancelledDistortionsChangeNothingAndDeletedLinesFreeTheLimit() throws Exception {
        twoSessions();
        start();
        SessionActivity s = edit(0);
        for (int i = 3; i <= 10; i++) write(s, "Line " + i);
        popup(row(s, R.id.recycler_automatic_thoughts, 0), R.id.context_menu_delete);
        yes(dialog(s, "AUTOMATIC_THOUGHTS_TAG"));
        write(s, "Line 11");
        assertEquals(10, thoughts(0).size());
        assertEquals("Line 11", thoughts(0).get(9));
        tab(s, 1);
        row(s, R.id.recycler_violations_cognition, 0).performClick();
        AlertDialog d = dialog(s, "VIOLATIONS_COGNITION_TAG");
        // Choosing distortion 2 and then cancelling leaves its flag false.
        d.getListView().performItemClick(null, 2, 0);
        no(d);
        assertFalse(sessions().get(0).getViolationsCognition().get(0)[2]);
    }
}
