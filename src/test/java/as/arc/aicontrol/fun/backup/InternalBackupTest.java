package as.arc.aicontrol.fun.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import as.arc.nasmaster.R;

import java.util.Map;

import org.junit.Test;

public class InternalBackupTest extends BackupScreens {

    /** Internal jobs: 0 Photos to archive (weekly), 1 Home folders (failed), 2 Music copy. */
    @Test
    public void internalJobRunsShowsItsProgressAndAborts() throws Exception {
        openTab(2);
        assertEquals("Finished", status(2, 0));
        assertTrue(text(row(2, 0), R.id.item_next_date).matches("\\d{4}/\\d\\d/\\d\\d 02:00"));

        tapIcon(2, 0);
        assertTrue(status(2, 0).startsWith("Backing up("));

        Map<String, Integer> calls = count("internalbackup.cgi");
        tapRow(2, 0);
        assertEquals("InternalInfoActivity", ui.screen());
        assertEquals("Weekly, Time : 02:00, Interval : Monday, Thursday", text(R.id.tvSchedule));
        assertEquals("/Public/photo-index.db\n/Photos", text(R.id.tvSource));
        // the run still counts its files: nothing of nothing done yet
        assertEquals("0 %", text(R.id.tvTotalProgress));
        assertTrue(until(() -> number(text(R.id.tvTotalProgress)) > 0));
        int done = number(text(R.id.tvTotalProgress));
        // refreshed: one detail request each 3 s and one progress request a second (and one with
        // each detail), none piling up
        ui.menu("menu_refresh").menu("menu_refresh");
        calls.clear();
        ui.run(6000);
        assertTrue(number(text(R.id.tvTotalProgress)) > done);
        assertTrue(String.valueOf(calls), calls.get("detail") <= 3 && calls.get("progress") <= 9);

        ui.back();
        tapIcon(2, 0);
        assertEquals("Aborted", status(2, 0));

        tapRow(2, 1);
        assertEquals("Destination /Archive/Home: not enough free space (needed 1.5 GB)", dialogMessage());
    }
}
