/*
 * Checks how the app starts up. A fresh launch of the main screen shows the titled toolbar, a
 * drawer of eight items that can be opened, an empty session list and the button for a new
 * session. The application's onCreate installs a crash handler, which writes each uncaught
 * exception's stack trace to a file and then hands the exception on to the handler that was set
 * before it.
 */
package st.hromlist.feelinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.CustomizedExceptionHandler;

public class AppStartTest extends AppTest {
    @Test
    public void startsWithToolbarDrawerAndSessionList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertFalse(main.isFinishing());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.label_main_activity), toolbar.getTitle().toString());
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        NavigationView nav = main.findViewById(R.id.nav);
        // Eight is the number of items in the drawer's menu, so adding or removing a drawer item
        // changes this count.
        assertEquals(8, nav.getMenu().size());
        // Passing false opens the drawer without animation, so a single idle is enough for it to
        // report itself open.
        drawer.openDrawer(nav, false);
        idle();
        assertTrue(drawer.isDrawerOpen(nav));
        RecyclerView list = main.findViewById(R.id.recycler_session_list);
        // freshProcess clears the static session list, so a fresh start has no sessions.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_new_session).getVisibility());
    }

    @Test
    public void crashKeepsItsStackTraceAndStillReachesThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This recording handler is set before onCreate, so it becomes the previous handler that
        // the crash handler hands on to. It records the exception and lets the test carry on,
        // where the process would otherwise end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        File folder = new File(System.getProperty("java.io.tmpdir"), "StackTraces");
        File[] old = folder.listFiles();
        // Trace files left by earlier runs are deleted, so that exactly one file is found after
        // the crash.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        try {
            app.onCreate();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CustomizedExceptionHandler);
            RuntimeException crash = new RuntimeException("crash in a test");
            handler.uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, handedOn.size());
            assertEquals(crash, handedOn.get(0));
            File[] kept = folder.listFiles();
            assertEquals(1, kept.length);
            assertTrue(new String(Files.readAllBytes(kept[0].toPath()))
                    .contains("crash in a test"));
        } finally {
            // Restores the real default handler; otherwise the crash handler would stay installed
            // for every later test in the sandbox.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
