/*
 * Exercises the one-touch backup settings screen. It picks a NAS folder by browsing, sets the
 * transfer and backup modes, a folder name and the eject switch, then saves with the done menu. It
 * checks what the server stored, and that the reopened screen shows the same choices. The second
 * test shows the mode radios still respond after loading the settings fails because the server's
 * sessions were cleared.
 */
package as.arc.aicontrol.fun.touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import as.arc.aicontrol.utils.Define;
import as.arc.start.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.nas.DashboardCgi;

/** One-touch backup settings: the NAS folder picked by browsing, the modes, saved and reloaded. */
public class TouchSettingsActivityTest extends AppTest {

    @Test
    public void settingsWithAPickedFolderAreSavedAndReloaded() {
        // rbTrans2 selects the mode that the server stores as "localtoexternal" and the backup
        // screen holds as NAS_TO_USB, as the asserts below check.
        signIn().item("gridview", 8).tap("backup_setting").tap("rbTrans2").tap("list_tvPath");
        assertTrue(ui.texts(), ui.texts().contains("item_name: Media"));
        ui.item("lvFolder", 1);
        assertEquals("/Media", ((TextView) ui.view("tvCurrentPath")).getText().toString());
        // Choosing the radio of row 2 inside /Media and confirming returns to the settings screen
        // with /Media/Video as the path.
        ui.tapIn("lvFolder", 2, "item_radio").menu("menu_done");
        assertEquals("TouchSettingsActivity", ui.screen());
        assertEquals("/Media/Video", ((TextView) ui.view("tvPath")).getText().toString());

        ui.tap("rbBackup3").type("etFolder", "Trip").tap("switch_eject_dev");
        ((Spinner) ui.view("sprFolder")).setSelection(1);
        ui.menu("menu_done");
        DashboardCgi dash = DashboardCgi.of(nas);
        assertEquals("localtoexternal", dash.transferMode);
        // The way stored for this mode holds the saving style, the picked folder, and the name
        // typed in etFolder followed by a date pattern.
        assertArrayEquals(new String[] {"save as a directory", "/Media/Video", "Trip@MM-DD-yyyy-hhmm"}, dash.ways.get("localtoexternal"));
        assertTrue(dash.ejectAfter);
        assertEquals("OneTouchBackupActivity", ui.screen());
        assertEquals(Define.transMode.NAS_TO_USB, ((OneTouchBackupActivity) ui.top()).transfer_mode);

        ui.tap("backup_setting");
        assertTrue(((RadioButton) ui.view("rbTrans2")).isChecked());
        assertTrue(((RadioButton) ui.view("rbBackup3")).isChecked());
        assertEquals(1, ((Spinner) ui.view("sprFolder")).getSelectedItemPosition());
        assertEquals("/Media/Video", ((TextView) ui.view("tvPath")).getText().toString());
    }

    @Test
    public void aBackupModeCanBeChosenAfterTheSettingsFailedToLoad() {
        signIn().item("gridview", 8);
        // With no session left on the server, the settings request fails and a session-expired
        // toast shows.
        nas.sessions.clear();
        ui.tap("backup_setting");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("session has expired"));
        ui.tap("rbBackup2");
        assertTrue(((RadioButton) ui.view("rbBackup2")).isChecked());
    }
}
