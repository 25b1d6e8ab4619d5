/*
 * Drives the FTP tab (tab 1): it checks the first job's finished state and its 04:15 next run,
 * then starts the job and waits for its progress number to rise. On the FTP info screen it checks
 * the job's fields, and that two Refreshes still leave one ftpbackup.cgi "get" request each 5 s.
 * It then aborts the run and reads the failed job's error dialog.
 */
package as.arc.aicontrol.fun.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import as.arc.nasmaster.R;

import java.util.Map;

import org.junit.Test;

public class FTPBackupTest extends BackupScreens {

    /** FTP jobs: 0 Website upload (daily), 1 Vendor drop (failed). */
    @Test
    public void ftpJobRunsShowsItsInfoAndAborts() throws Exception {
        openTab(1);
        assertEquals("Finished", status(1, 0));
        assertTrue(text(row(1, 0), R.id.item_next_date).matches("\\d{4}/\\d\\d/\\d\\d 04:15"));

        tapIcon(1, 0);
        // This tab's running status carries a space after the parenthesis, so the prefix checked
        // here includes it.
        assertTrue(status(1, 0).startsWith("Backing up( "));
        int started = number(status(1, 0));
        assertTrue(until(() -> number(status(1, 0)) > started));

        Map<String, Integer> calls = count("ftpbackup.cgi");
        tapRow(1, 0);
        ui.menu("menu_refresh").menu("menu_refresh");
        calls.clear();
        ui.run(6000);
        assertEquals("FTPInfoActivity", ui.screen());
        assertEquals("NAS to FTP server", text(R.id.tvMode));
        assertEquals("ftp.example.com:21", text(R.id.tvAddress));
        assertEquals("/Web/site\n/Web/index.html", text(R.id.tvSource));
        assertEquals("/public_html", text(R.id.tvDest));
        assertEquals("600.0 MB", text(R.id.tvTotalSize));
        assertTrue(text(R.id.tvFileInfo).matches("\\d/8 /Web/.*"));
        // This screen shows progress through its elapsed time, which must grow over the next 5 s.
        int elapsed = number(text(R.id.tvTimeElapsed));
        ui.run(5000);
        assertTrue(number(text(R.id.tvTimeElapsed)) > elapsed);
        // after two Refreshes still one request each 5 s
        assertTrue(String.valueOf(calls), calls.get("get") <= 3);

        ui.back();
        tapIcon(1, 0);
        assertEquals("Aborted", status(1, 0));

        tapRow(1, 1);
        assertEquals("FTP server files.example.com:21 refused the login of partner (530)", dialogMessage());
    }
}
