/*
 * Robolectric tests of the messages activity against a local HTTP server that serves a JSON file
 * each test writes. Before every test the file is filled, the server is started on a free port,
 * the app's base URL is pointed at that port and the activity is built with uid u1. settle then
 * waits for loading to end. refresh fires the swipe listener directly and waits the same way.
 */
package alrenor.sarahadetector;

import static org.junit.Assert.*;

import android.content.*;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

import server.MessagesServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    static final String HI = "{'id':1,'msg':'hi','msgDate':'d','msgTime':'t'}";
    Path file = Path.of("target/messages.json");
    HttpServer server;
    messages m;

    @Before
    public void openWithServer() throws Exception {
        // Stores three entries for u1: one saying hi, the same one without its id, and one saying
        // yo; the list test expects the entry without an id to be dropped.
        store(HI + "," + HI.replace("'id':1,", "") + "," + HI.replace("hi", "yo"));
        server = MessagesServer.start(file);
        SplashActivity.urlConfig = "http://localhost:" + server.getAddress().getPort() + "/";
        m = Robolectric.buildActivity(messages.class, new Intent().putExtra("uid", "u1")).setup().get();
        settle();
    }

    void store(String u1) throws Exception {
        // Single quotes keep the literals readable and are swapped for double quotes so the file
        // is valid JSON, e.g. {'u1':[...]} becomes {"u1":[...]}.
        Files.writeString(file, ("{'u1':[" + u1 + "]}").replace('\'', '"'));
    }

    void refresh() throws Exception {
        m.progressBar.setVisibility(View.VISIBLE);
        m.swiper.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(m.swiper, "mListener")).onRefresh();
        m.messageRecycler.scrollBy(0, 99);
        settle();
    }

    void settle() throws Exception {
        // Polls every 25 ms, idling the main looper so posted callbacks run, until the progress
        // bar is GONE and the swiper has stopped refreshing; it fails after 200 rounds, about five
        // seconds.
        for (int i = 0; m.progressBar.getVisibility() != View.GONE || m.swiper.isRefreshing(); i++) {
            assertTrue(i < 200);
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listsTheUsersMessagesSkippingEntriesWithoutId() {
        // Laying out the recycler 900 pixels high makes it create child views, so their count and
        // text can be checked.
        m.messageRecycler.layout(0, 0, 100, 900);
        assertEquals(2, m.messageRecycler.getChildCount());
        assertEquals("yo\nd t", ((TextView) m.messageRecycler.getChildAt(1)).getText());
        assertEquals(View.GONE, m.alertPanel.getVisibility());
        assertEquals("تم تحميل الرسائل بنجاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshFetchesAgainWithoutDoublingAndFailuresSettle() throws Exception {
        store(HI + "," + HI.replace("hi", "new"));
        m.messageRecycler.layout(0, 0, 100, 1);
        refresh();
        // Two items, not four, shows the refresh replaced the list instead of adding to the two
        // already loaded.
        assertEquals(2, m.adapter.getItemCount());
        assertEquals("new", m.msgList.get(1).message);
        // An empty object has no u1 entry, so the server answers without a qa key and the app
        // reports that in a toast.
        Files.writeString(file, "{}");
        refresh();
        assertEquals("No value for qa", ShadowToast.getTextOfLatestToast());
        // With the server stopped the request fails, and this refresh passes only if settle still
        // sees loading end.
        server.stop(0);
        refresh();
    }

    @Test
    public void linkButtonCopiesTheShareLink() {
        m.btnLink.performClick();
        assertEquals(SplashActivity.urlConfig + "link.php?id=u1", m.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(ShadowToast.showedToast("Link Copied"));
    }

    @Test
    public void signOutClearsTheUserAndOpensMainActivity() {
        SharedPreferences user = m.getSharedPreferences("currentUser", 0);
        // A uid is stored first so the test proves sign-out removes it, not that it was never
        // there.
        user.edit().putString("uid", "u1").commit();
        m.btnLogout.performClick();
        assertTrue(user.getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }
}
