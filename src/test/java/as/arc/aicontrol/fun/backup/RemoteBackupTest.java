/*
 * Drives the remote (rsync) tab, tab 0. The first test starts job 2, checks its info screen and
 * its polling of rsyncclient.cgi, aborts the run and reads job 1's error dialog. The second test
 * opens its own session on the NAS and uses elsewhere() to post to rsyncclient.cgi as a second
 * client. That client starts and then stops job 2 behind the app's back, so the app's next start
 * and abort act on the job state it showed last. The test checks that the NAS refuses both and
 * that the app shows the error code in a toast.
 */
package as.arc.aicontrol.fun.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import as.arc.nasmaster.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RemoteBackupTest extends BackupScreens {

    /** Remote jobs: 0 Nightly mirror (daily), 1 Offsite rsync (failed), 2 Pull from branch NAS. */
    @Test
    public void remoteJobRunsShowsItsInfoAndAborts() throws Exception {
        openTab(0);
        assertEquals("Finished", status(0, 0));
        assertTrue(text(row(0, 0), R.id.item_next_date).matches("\\d{4}/\\d\\d/\\d\\d 01:30"));

        // Job 2 is the one started and aborted here; the failed job 1 is read at the end.
        tapIcon(0, 2);
        assertTrue(status(0, 2).startsWith("Backing up("));
        int started = number(status(0, 2));
        assertTrue(until(() -> number(status(0, 2)) > started));

        Map<String, Integer> calls = count("rsyncclient.cgi");
        tapRow(0, 2);
        ui.menu("menu_refresh").menu("menu_refresh");
        calls.clear();
        ui.run(6000);
        assertEquals("RemoteInfoActivity", ui.screen());
        assertEquals("Another NAS to this NAS", text(R.id.tvMode));
        assertEquals("/Share/Branch", text(R.id.tvSource));
        assertEquals("/Branch", text(R.id.tvDest));
        assertTrue(text(R.id.tvFileName).startsWith("/Share/Branch/file-"));
        int shown = number(text(R.id.tvTotalProgress));
        ui.run(5000);
        assertTrue(number(text(R.id.tvTotalProgress)) > shown);
        // after two Refreshes still one request each 5 s
        assertTrue(String.valueOf(calls), calls.get("get_a_task_info") <= 3);

        ui.back();
        tapIcon(0, 2);
        assertEquals("Aborted", status(0, 2));

        tapRow(0, 1);
        assertEquals("rsync: failed to connect to offsite.example.com: Connection timed out (110)\n"
                + "rsync error: error in socket IO (code 10)", dialogMessage());
    }

    /** Another client starts the job and then stops it: the app's stale start and abort are refused. */
    @Test
    public void refusedStartAndAbortShowTheErrorCode() throws Exception {
        openTab(0);
        // A session of its own, so the requests sent through elsewhere() come from a client other
        // than the app.
        String sid = nas.newSession("admin");
        elsewhere(sid, "act=execute_a_task&task_name=Pull+from+branch+NAS");
        // The row still shows the job idle, so this tap asks to start a job already running; the
        // refusal's code is shown as it comes.
        tapIcon(0, 2);
        assertEquals("Unknown error (error 5053)", ShadowToast.getTextOfLatestToast());
        // The list's polling then catches up with the run started by the other client.
        assertTrue(until(() -> status(0, 2).startsWith("Backing up(")));

        JSONArray tasks = new JSONObject(elsewhere(sid, "act=get_task_list")).getJSONArray("data");
        // The stop request names the job by its pid from the task list, whose entry 2 matches row
        // 2, joined by a dash with the job's form-encoded name.
        elsewhere(sid, "act=stop_a_task&pid=" + tasks.getJSONObject(2).getString("pid") + "-Pull+from+branch+NAS");
        // The row still shows the job running, so this tap sends an abort for a run that has
        // already stopped.
        tapIcon(0, 2);
        assertEquals("Unknown error (error 5054)", ShadowToast.getTextOfLatestToast());
        // The refused abort is also logged under the "Tools" tag.
        assertTrue(ShadowLog.getLogsForTag("Tools").stream().anyMatch(l -> l.msg.startsWith("stop_a_task failed")));
    }

    /** A call of rsyncclient.cgi from another client of the NAS; its reply. */
    private String elsewhere(String sid, String form) throws IOException {
        // Connects over the loopback address to the port the NAS listens on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + nas.port
                + "/portal/apis/backupRestore/rsyncclient.cgi").openConnection();
        // setDoOutput turns the request into a POST whose body is the form with the session id
        // appended as one more field.
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&sid=" + sid).getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request and waits for the reply; HttpURLConnection
        // throws an IOException here on an error status.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
