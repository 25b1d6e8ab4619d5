/*
 * Covers IP blocking against the NAS's online-user record. Blocking a user from the online list
 * first asks to turn IP blocking on, then BlockAddActivity sends the address with a duration code.
 * Each duration choice sends its own index as the code. A block that gets no reply keeps the
 * screen open and shows a timeout toast. The blocked-IPs tab unblocks an address after a confirm.
 * blocked() inspects the NAS record directly while holding its lock.
 */
package as.arc.aicontrol.fun.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.start.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.nas.AppOnlineCgi;
import standin.nas.NasServer;

/** Blocking IP addresses: from an online entry (BlockAddActivity) and the blocked IPs tab. */
public class IpBlockTest extends AppTest {

    AppOnlineCgi state() {
        return AppOnlineCgi.of(nas);
    }

    /** Whether the NAS blocks the address, with the time code (any when negative). */
    boolean blocked(String ip, int code) {
        // Holds the state object's lock while reading its blocked list, since the NAS may change
        // that list while serving a request.
        synchronized (state()) {
            return state().blocked.stream().anyMatch(b -> b.ip.equals(ip) && (code < 0 || b.code == code));
        }
    }

    @Test
    public void blockingAnAddressTurnsIpBlockingOnFirst() {
        // row 5: bob from 192.0.2.40
        signIn().item("gridview", 2).item("lvOnlineList", 5).tap("llBlock");
        // IP blocking starts off, so a Network Defender prompt to turn it on comes before the
        // block screen.
        assertTrue(ui.texts().contains("Network Defender"));
        ui.button("ok");
        assertEquals("BlockAddActivity", ui.screen());
        assertEquals("192.0.2.40", ((TextView) ui.view("tvBlockIp")).getText().toString());
        ui.tap("block_1week").tap("block_ok");
        assertEquals("BaseOnlineUser", ui.screen());
        assertTrue(state().blockEnabled);
        // One week goes out as code 4, its index among the duration choices used in the next test.
        assertTrue(blocked("192.0.2.40", 4));
        // The blocked user's row leaves the online list.
        assertFalse(ui.texts().contains("bob"));
    }

    @Test
    public void eachBlockDurationSendsItsCode() {
        signIn();
        // Blocking is turned on directly in the NAS record, so no turn-on prompt appears.
        state().blockEnabled = true;
        String[] choices = {"block_forever", "block_1day", "block_2days", "block_3days", "block_1week", "block_1month"};
        for (int code = 0; code < choices.length; code++) {
            ((Global) ui.app()).blockIp = "203.0.113.50";
            ui.open(new Intent(ui.app(), BlockAddActivity.class)).view(choices[code]).performClick();
            ui.tap("block_ok");
            // The code sent equals the choice's index: forever 0, one day 1, through one month 5.
            assertTrue(choices[code], blocked("203.0.113.50", code));
        }
    }

    @Test
    public void aBlockThatGetsNoReplyShowsTheTimeout() {
        signIn();
        state().blockEnabled = true;
        NasServer.Cgi online = nas.route("/portal/apis/information/onlineuser.cgi");
        // Sends no reply to act=block, while every other request goes to the real handler.
        nas.on("/portal/apis/information/onlineuser.cgi", p -> "block".equals(p.get("act")) ? null : online.handle(p));
        ((Global) ui.app()).blockIp = "203.0.113.50";
        ui.open(new Intent(ui.app(), BlockAddActivity.class)).tap("block_ok");
        // The timed-out block leaves the user on the block screen.
        assertEquals("BlockAddActivity", ui.screen());
        assertEquals("The request timed out. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBlockListUnblocksAfterAConfirm() {
        // IP blocking is off: the tab offers to turn it on, then lists the two blocked addresses
        signIn().item("gridview", 2).tab(1).button("ok");
        assertTrue(state().blockEnabled);
        assertTrue(ui.texts().contains("198.51.100.61"));
        // A long press on the first blocked address asks for a confirm before unblocking.
        ui.longItem("lvBlockList", 0);
        assertTrue(ui.texts().contains("Unblock 198.51.100.61?"));
        ui.button("ok");
        assertFalse(blocked("198.51.100.61", -1));
        assertFalse(ui.texts().contains("198.51.100.61"));
        // Only the confirmed address is removed; the other blocked address stays listed.
        assertTrue(ui.texts().contains("203.0.113.9"));
    }
}
