/*
 * Walks the custom branch of the new-NAS setup wizard: password, time zone, network, then disks
 * and RAID level. On each screen that checks input it makes one mistake, reads the dialog and
 * corrects it. It waits for the setup, then checks that the server stored the chosen volume, time
 * zone, NTP flag and DNS. It ends with a password reset request and a sign-in to an existing
 * online account, completed by encryptOnPage.
 */
package as.arc.aicontrol.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** The custom setup of a new NAS with the mistakes its screens catch, then signing in to an online account. */
public class CustomSetupTest extends SetupScreens {

    @Test
    public void customSetupShowsTheMistakesThenSignsInToAnAccount() {
        openWaySelector();
        ui.tap("goCustom");
        ui.type("etPassword", "Nas#Setup24").type("etConfirmPassword", "Nas#Setup42").tap("goNext");
        assertTrue(message().contains("The passwords do not match."));
        ui.button("ok").type("etConfirmPassword", "Nas#Setup24").tap("goNext");

        Spinner zones = ui.view("spinner_timezone");
        // Selects the zone whose label contains "Moscow"; the loop does not stop, so if several
        // matched, the last one would stay selected.
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).toString().contains("Moscow")) zones.setSelection(i);
        }
        ui.tap("checkbox_sync_ntp").tap("goNext");

        ui.tap("network_auto_obtain_ip_toggle").type("et_manual_mask", "255.255.255.0")
                .type("et_manual_gateway", "127.0.1.1").type("et_manual_primary_dns", "127.0.0.53").tap("goNext");
        assertTrue(message().contains("The gateway is invalid."));
        ui.button("ok").type("et_manual_gateway", "127.0.0.254").tap("goNext");

        // Going back from the disk list with no disk picked brings up the single-disk message;
        // picking row 0 then satisfies it.
        ui.tap("goNext").back();
        assertTrue(message().contains("Single needs exactly one disk."));
        ui.button("ok").item("listView", 0).back();
        ui.tap("goRaid").tapIn("listView", 4, "layout_content").back();
        ui.item("listView", 1).item("listView", 2).back();
        // The disks picked across these lists show here as "1, 2, 3" and are stored further down
        // with zero-based indexes as "raid5 0,1,2".
        assertEquals("1, 2, 3", ((TextView) ui.view("text_disk")).getText().toString());
        assertEquals("3.63 TB", ((TextView) ui.view("text_capacity")).getText().toString());
        ui.tap("goNext");
        waitForSetup();
        assertEquals("raid5 0,1,2", state().volume);
        assertEquals("Moscow", state().time.get("timezone"));
        assertEquals("Yes", state().time.get("isntpon"));
        assertEquals("127.0.0.53", state().lans.get(0).get("dns1"));

        ui.tap("goSignIn").tap("goGetPw").type("etPwId", "owner@example.com").tap("goReset");
        assertTrue(message().contains("A password reset email has been sent."));
        ui.button("ok");
        // The one reset request raises the account's mail counter from none to exactly one.
        assertEquals(1, state().accounts.get("owner@example.com").resetMails);
        ui.type("etId", "owner@example.com").type("etPw", "Owner@2024").tap("goSignIn");
        ui.run(3000);
        encryptOnPage();
        ui.tap("layout_action_button");
        assertEquals("InitialReady", ui.screen());
        assertEquals("owner@example.com", state().registeredEmail);
    }
}
