package as.arc.aicontrol.fun.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import as.arc.start.AppTest;

import org.junit.Test;

import standin.nas.AppOnlineCgi;

/** Online users from the dashboard tile: the list, an entry's detail, disconnect and disable. */
public class OnlineUsersTest extends AppTest {

    AppOnlineCgi state() {
        return AppOnlineCgi.of(nas);
    }

    /** Signs in and opens the Online Users tile; rows 1-5: admin (this app), anonymous, alice (AFP), alice (SAMBA), bob. */
    void openOnlineUsers() {
        signIn().item("gridview", 2);
    }

    String text(String id) {
        return ((TextView) ui.view(id)).getText().toString();
    }

    boolean connected(String user) {
        synchronized (state()) {
            return state().connections.stream().anyMatch(c -> c.user.equals(user));
        }
    }

    /** A fling across the entry, to the left (next) or the right (previous). */
    void swipe(boolean toLeft) {
        View v = ui.view("rluser");
        float from = toLeft ? 300 : 20, to = toLeft ? 20 : 300;
        ui.drag(v, from, 40, to, 40, 2, 40).settle();
    }

    @Test
    public void theListReloadsOnPull() {
        openOnlineUsers();
        assertTrue(ui.texts().contains("198.51.100.7"));
        synchronized (state()) {
            state().connections.removeIf(c -> c.user.equals("anonymous"));
        }
        // the user pulls the list down from its top
        ui.drag(ui.view("lvOnlineList"), 100, 20, 100, 800, 26, 180).settle();
        assertFalse(ui.texts().contains("198.51.100.7"));
        assertTrue(ui.texts().contains("192.0.2.40"));
    }

    @Test
    public void theDetailMovesBetweenEntriesAndStopsAtTheEnds() {
        openOnlineUsers();
        ui.item("lvOnlineList", 1);
        assertEquals("admin", text("tvUser"));
        assertEquals("StandInNAS", text("tvName"));
        assertFalse(ui.view("left").isShown());
        swipe(false);
        swipe(true);
        assertEquals("anonymous", text("tvUser"));
        ui.tap("right").tap("right").tap("right");
        assertEquals("bob", text("tvUser"));
        assertFalse(ui.view("right").isShown());
        swipe(true);
        assertEquals("bob", text("tvUser"));
        swipe(false);
        assertEquals("alice", text("tvUser"));
        assertEquals("SAMBA", text("tvType"));
    }

    @Test
    public void aRefreshAfterLeavingReloadsOnlyTheShownList() {
        // back from an entry, the list resumes again; then the screen closes and opens anew
        openOnlineUsers();
        ui.item("lvOnlineList", 2).back().back().item("gridview", 2).menu("menu_refresh");
        assertEquals("BaseOnlineUser", ui.screen());
        assertTrue(ui.texts().contains("198.51.100.7"));
    }

    @Test
    public void disconnectEndsTheSession() {
        openOnlineUsers();
        ui.item("lvOnlineList", 2).tap("llDisconnect").button("ok");
        assertEquals("BaseOnlineUser", ui.screen());
        assertFalse(connected("anonymous"));
        assertFalse(ui.texts().contains("198.51.100.7"));
    }

    @Test
    public void disableTurnsTheAccountOff() {
        openOnlineUsers();
        ui.item("lvOnlineList", 3).tap("llAccess").button("ok");
        assertEquals("BaseOnlineUser", ui.screen());
        assertTrue(state().disabledUsers.contains("alice"));
        assertFalse(connected("alice"));
        assertFalse(ui.texts().contains("192.0.2.23"));
    }
}
