/*
 * Covers the log screen opened from grid item 3. Each of its three tabs loads a first page of 100
 * log.cgi rows, and a further page when the user pushes past the list's end. A pull or the menu's
 * Refresh reloads only the first page, and a push intent opens the logs after sign-in. The helpers
 * reach a tab's list through the ViewPager fragment tag and offset every row position by one for
 * the pull-to-refresh header. A shorter settle time is set for the whole class and cleared
 * afterwards.
 */
package as.arc.aicontrol.fun.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aicontrol.GCMActivity;
import as.arc.nasmaster.R;
import as.arc.start.AppTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.nas.NasServer;

/** The logs: three tabs of log.cgi rows, paged at the list's end, refreshed, opened by a push. */
public class LogTest extends AppTest {

    @BeforeClass
    public static void shortSettle() {
        // Set before any test of this class runs and cleared after all of them, so the shorter
        // value applies to this class alone.
        System.setProperty("settle", "500");
    }

    @AfterClass
    public static void restoreSettle() {
        System.clearProperty("settle");
    }

    private PullToRefreshListView pull(int tab) {
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // which finds the fragment of the given tab.
        return (PullToRefreshListView) ((FragmentActivity) ui.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.lvItemList);
    }

    /** Log rows loaded in the tab (the list also holds the pull-to-refresh header and footer). */
    private int rows(int tab) {
        // The ListView wraps the rows' adapter with the header and footer, so the wrapped
        // adapter's count is the number of log rows alone.
        return ((HeaderViewListAdapter) pull(tab).getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private View row(int tab, int position) {
        ListView lv = pull(tab).getRefreshableView();
        // List position 0 is the header, so log row n sits at n + 1; selecting it scrolls it on
        // screen, and the child index subtracts the first visible position. For example, row 5 is
        // position 6, and with position 3 first visible it is child 3.
        lv.setSelection(position + 1);
        ui.run(200);
        return lv.getChildAt(position + 1 - lv.getFirstVisiblePosition());
    }

    private String info(View row) {
        return ((TextView) row.findViewById(R.id.item_info)).getText().toString();
    }

    /** A finger drag by dy pixels on the view, slow enough to end without a fling. */
    private void drag(View v, int dy) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // The drag starts at the view's centre and is spread over 2000 ms, slow enough that
        // lifting the finger starts no fling.
        ui.drag(v, x, y, x, y + dy, 10, 2000).settle();
    }

    /** Shows the last row and pushes the list up, as a user reaching its end does. */
    private void scrollToEnd(int tab) {
        // Bringing the last row on screen first means the upward drag pushes past the list's end.
        row(tab, rows(tab) - 1);
        drag(pull(tab).getRefreshableView(), -100);
    }

    @Test
    public void eachTabShowsItsLogAndARowsInfo() {
        signIn().item("gridview", 3);
        assertEquals("BaseLog", ui.screen());
        String[] titles = {"System", "File Access", "Connection"};
        for (int tab = 0; tab < 3; tab++) {
            ui.tab(tab);
            assertEquals(100, rows(tab));
            View r = row(tab, 5);
            String info = info(r);
            r.performClick();
            ui.settle();
            assertEquals(titles[tab], shadowOf((AlertDialog) ui.dialog()).getTitle().toString());
            assertEquals(info, shadowOf((AlertDialog) ui.dialog()).getMessage().toString());
            ui.back();
        }
        assertTrue(info(row(1, 0)).matches("[A-Za-z ]+:/.*"));
    }

    @Test
    public void theNextPageLoadsAtTheListEndUntilEveryRowShows() {
        signIn().item("gridview", 3).tab(2);
        // Row 0's info and date together pin the first row, so the end of the test can check that
        // pages were appended and the top was left unchanged.
        String first = info(row(2, 0)) + ((TextView) row(2, 0).findViewById(R.id.item_date)).getText();
        scrollToEnd(2);
        // Tab 2's log holds 201 rows: two full pages give 200, a third reach of the end adds the
        // last row, and a fourth adds nothing.
        assertEquals(200, rows(2));
        scrollToEnd(2);
        assertEquals(201, rows(2));
        scrollToEnd(2);
        assertEquals(201, rows(2));
        assertEquals(first, info(row(2, 0)) + ((TextView) row(2, 0).findViewById(R.id.item_date)).getText());
    }

    @Test
    public void aPageThatGetsNoReplyIsAskedForAgainAtTheListEnd() {
        NasServer.Cgi logs = nas.route("/portal/apis/information/log.cgi");
        Set<String> failed = ConcurrentHashMap.newKeySet();
        // Answers nothing (null) the first time each log type asks for its second page
        // (start=100): failed.add is true only on a type's first try, so the repeated request
        // reaches the real handler.
        nas.on("/portal/apis/information/log.cgi", p -> "100".equals(p.get("start")) && failed.add(p.get("type")) ? null : logs.handle(p));
        signIn().item("gridview", 3);
        // Rows after two pages in each tab; tab 1's log has only 80 rows past the first page.
        int[] twoPages = {200, 180, 200};
        for (int tab = 0; tab < 3; tab++) {
            ui.tab(tab);
            scrollToEnd(tab);
            // The unanswered page leaves the first 100 rows, and the next reach of the end asks
            // for the same page again.
            assertEquals(100, rows(tab));
            scrollToEnd(tab);
            assertEquals(twoPages[tab], rows(tab));
        }
    }

    @Test
    public void pullAndMenuRefreshReloadTheFirstPage() {
        signIn().item("gridview", 3);
        scrollToEnd(0);
        assertEquals(200, rows(0));
        // Scrolls back to the top so that the downward drag pulls the header instead of scrolling
        // the list.
        row(0, 0);
        drag(pull(0), 400);
        assertEquals(100, rows(0));

        // another screen over the logs, then the logs are closed and opened again
        ui.open(new Intent(ui.app(), BaseLog.class)).back().back();
        ui.item("gridview", 3);
        scrollToEnd(0);
        assertEquals(200, rows(0));
        ui.menu("menu_refresh");
        assertEquals(100, rows(0));
    }

    @Test
    public void aPushOpensTheLogsAfterSignIn() {
        signIn();
        // The push intent names the NAS by its MAC in HOSTID; within 3 s it leads to the logs with
        // the first page loaded.
        ui.open(new Intent(ui.app(), GCMActivity.class).putExtra("HOSTID", nas.mac)).run(3000);
        assertEquals("BaseLog", ui.screen());
        assertEquals(100, rows(0));
    }

    @Test
    public void rowsShowTheLevelIconAndTheTextOfTheirCode() {
        nas.on("/portal/apis/information/log.cgi", p -> {
            // One row template; uid, level, access code and action code are filled in per entry.
            String row = "{\"uid\":\"%d\",\"level\":\"%s\",\"time\":\"2024-05-01 10:00:00\",\"user\":\"admin\","
                    + "\"event\":\"e\",\"archived\":\"0\",\"access\":\"%d\",\"source\":\"/Public/a\",\"from\":\"127.0.0.1\",\"action\":\"%d\"}";
            StringBuilder list = new StringBuilder();
            String[] levels = {"2", "4", "8", "1", "x"};
            for (int i = 0; i < levels.length; i++) {
                // Entry 1 gets access code 11 and every other entry its own index; the action code
                // is always the index.
                list.append(i == 0 ? "" : ",").append(String.format(row, i, levels[i], i == 1 ? 11 : i, i));
            }
            // The reply's total says 4 although five entries follow, and the tab shows four rows.
            return "{\"success\":true,\"total\":\"4\",\"list\":[" + list + "]}";
        });
        signIn().item("gridview", 3);
        assertEquals(4, rows(0));
        // Levels 2, 4, 8 and 1 map in order to the warning, error, critical and info icons.
        int[] icons = {R.drawable.type_warning, R.drawable.type_error, R.drawable.type_ctritical, R.drawable.type_info};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(0, i).findViewById(R.id.item_type);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // On the File Access tab, access code 0 reads "Read" and code 11 reads "Unknown"; on the
        // Connection tab, action codes 0, 1 and 2 read as sign in, sign out and a failed sign-in.
        assertEquals("Read:/Public/a", info(row(1, 0)));
        assertEquals("Unknown:/Public/a", info(row(1, 1)));
        assertEquals("Sign In", info(row(2, 0)));
        assertEquals("Sign Out", info(row(2, 1)));
        assertEquals("Sign-in failed", info(row(2, 2)));
    }
}
