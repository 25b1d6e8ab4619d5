/*
 * Drives the cloud tab (tab 4) against the NAS. It checks the first job's finished state and its
 * 05:00 next run, then starts the job and waits for its progress number to rise. It opens the
 * job's info screen, refreshes twice and checks that polling of amzs3.cgi does not multiply.
 * Finally it goes back, aborts the run and reads the error dialog of the failed job in row 1.
 */
package as.arc.aicontrol.fun.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import as.arc.nasmaster.R;

import java.util.Map;

import org.junit.Test;

public class CloudBackupTest extends BackupScreens {

    /** Cloud jobs: 0 S3 documents (daily), 1 S3 restore (failed). */
    @Test
    public void cloudJobRunsShowsItsInfoAndAborts() throws Exception {
        openTab(4);
        assertEquals("Finished", status(4, 0));
        assertTrue(text(row(4, 0), R.id.item_next_date).matches("\\d{4}/\\d\\d/\\d\\d 05:00"));

        tapIcon(4, 0);
        assertTrue(status(4, 0).startsWith("Backing up("));
        int started = number(status(4, 0));
        assertTrue(until(() -> number(status(4, 0)) > started));

        Map<String, Integer> calls = count("amzs3.cgi");
        tapRow(4, 0);
        ui.menu("menu_refresh").menu("menu_refresh");
        // The count is cleared after the two Refreshes, so the 6 s that follow measure only steady
        // polling and not the requests the Refreshes sent; three at most fits one request each 5 s
        // plus slack.
        calls.clear();
        ui.run(6000);
        assertEquals("CloudInfoActivity", ui.screen());
        assertEquals("upload", text(R.id.tvMode));
        assertEquals("/Documents", text(R.id.tvSource));
        assertEquals("nas-backup-bucket/documents", text(R.id.tvDest));
        assertEquals("1000 MB", text(R.id.tvTotalSize));
        assertTrue(text(R.id.tvFileName).startsWith("/Documents/file-"));
        int shown = number(text(R.id.tvTotalProgress));
        ui.run(5000);
        assertTrue(number(text(R.id.tvTotalProgress)) > shown);
        // after two Refreshes still one request each 5 s
        assertTrue(String.valueOf(calls), calls.get("get_task_info") <= 3);

        ui.back();
        tapIcon(4, 0);
        assertEquals("Aborted", status(4, 0));

        tapRow(4, 1);
        assertEquals("Download of nas-backup-bucket/restore/file-3.dat failed: AccessDenied", dialogMessage());
    }
}
