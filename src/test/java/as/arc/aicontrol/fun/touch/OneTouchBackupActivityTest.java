/*
 * Drives the one-touch backup screen from the dashboard's ninth tile against the server's
 * dashboard state. The tests start a backup and poll its status once a second until it finishes,
 * abort a backup and open its log, and eject the USB device. Each test checks the server's state
 * and which controls are enabled, both after the action and after a menu refresh.
 */
package as.arc.aicontrol.fun.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import as.arc.start.AppTest;

import org.junit.Test;

import standin.nas.DashboardCgi;

/** One-touch backup from the dashboard tile: a backup until done, an abort and its log, ejecting. */
public class OneTouchBackupActivityTest extends AppTest {

    private String text(String id) {
        return ((TextView) ui.view(id)).getText().toString();
    }

    @Test
    public void backupShowsItsProgressUntilDone() {
        DashboardCgi dash = DashboardCgi.of(nas);
        dash.speed = 128L << 20; // the USB disk's 1 GB in 8 s
        signIn().item("gridview", 8).tap("backup_action");
        assertEquals("Backing up", dash.status);
        assertFalse(ui.view("backup_setting").isEnabled());
        boolean halfway = false;
        // Polls at most 60 simulated seconds; at the speed above the backup needs about 8, and the
        // bound stops a stuck backup from looping forever.
        for (int i = 0; i < 60 && !text("backup_status").equals("Finished"); i++) {
            ui.run(1000);
            // Records whether any poll showed a percentage from 1% to 99%, such as "50%", so
            // progress was seen between the start and the finish.
            halfway |= text("backup_percent").matches("[1-9]\\d?%");
        }
        assertTrue(halfway);
        assertEquals("Finished", text("backup_status"));
        assertEquals("", text("backup_percent"));
        assertTrue(ui.view("backup_setting").isEnabled());
    }

    @Test
    public void abortStopsTheBackupAndDetailShowsTheLog() {
        DashboardCgi dash = DashboardCgi.of(nas);
        // Pressing the second action right after starting acts as the abort; after a refresh the
        // same button reads "Detail" and opens the log.
        signIn().item("gridview", 8).tap("backup_action").tap("backup_other_action");
        assertEquals("Error: aborted by the user", dash.status);
        assertFalse(ui.view("backup_other_action").isEnabled());

        ui.menu("menu_refresh");
        assertEquals("Error: aborted by the user", text("backup_status"));
        assertEquals("Detail", text("backup_other_action"));
        ui.tap("backup_other_action");
        assertTrue(ui.texts(), ui.texts().contains("Backup aborted by the user"));
    }

    @Test
    public void ejectRemovesTheDevice() {
        signIn().item("gridview", 8);
        assertTrue(ui.view("backup_action").isEnabled());
        ui.tap("backup_reject");
        assertFalse(DashboardCgi.of(nas).device);
        assertFalse(ui.view("backup_action").isEnabled());

        ui.menu("menu_refresh");
        assertFalse(ui.view("backup_action").isEnabled());
        assertFalse(ui.view("backup_reject").isEnabled());
        // With the device gone, the second action is removed from the layout entirely rather than
        // only disabled.
        assertEquals(View.GONE, ui.view("backup_other_action").getVisibility());
    }
}
