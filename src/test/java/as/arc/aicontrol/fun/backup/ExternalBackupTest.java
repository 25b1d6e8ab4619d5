/*
 * Drives the external tab (tab 3) the same way as the other backup tabs. It checks the first job's
 * finished state and its 20:00 next run, then starts the job and waits for its progress number to
 * rise. It opens the info screen and checks that two Refreshes still leave one extbackup.cgi
 * task-info request each 5 s. It then aborts the run and reads the failed job's error dialog.
 */
package as.arc.aicontrol.fun.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import as.arc.nasmaster.R;

import java.util.Map;

import org.junit.Test;

public class ExternalBackupTest extends BackupScreens {

    /** External jobs: 0 USB weekly (Fridays), 1 Camera import (failed). */
    @Test
    public void externalJobRunsShowsItsInfoAndAborts() throws Exception {
        openTab(3);
        assertEquals("Finished", status(3, 0));
        assertTrue(text(row(3, 0), R.id.item_next_date).matches("\\d{4}/\\d\\d/\\d\\d 20:00"));

        tapIcon(3, 0);
        assertTrue(status(3, 0).startsWith("Backing up("));
        int started = number(status(3, 0));
        assertTrue(until(() -> number(status(3, 0)) > started));

        Map<String, Integer> calls = count("extbackup.cgi");
        tapRow(3, 0);
        ui.menu("menu_refresh").menu("menu_refresh");
        // Cleared after the Refreshes so only the steady polling of the next 6 s is counted.
        calls.clear();
        ui.run(6000);
        assertEquals("ExternalInfoActivity", ui.screen());
        assertEquals("NAS to external device", text(R.id.tvMode));
        assertEquals("/Documents\n/Photos", text(R.id.tvSource));
        assertEquals("/usbdisk1/Backup", text(R.id.tvDest));
        // The run copies both source folders, so the current file may lie under either one.
        assertTrue(text(R.id.tvFileName).matches("/(Documents|Photos)/file-\\d\\.dat"));
        int shown = number(text(R.id.tvTotalProgress));
        ui.run(5000);
        assertTrue(number(text(R.id.tvTotalProgress)) > shown);
        // after two Refreshes still one request each 5 s
        assertTrue(String.valueOf(calls), calls.get("get_extbk_task_info") <= 3);

        ui.back();
        tapIcon(3, 0);
        assertEquals("Aborted", status(3, 0));

        tapRow(3, 1);
        assertEquals("Cannot read /usbdisk2/DCIM/100CANON/IMG_0412.JPG: Input/output error", dialogMessage());
    }
}
