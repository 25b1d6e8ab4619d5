/*
 * Drives the System information screen from the dashboard's second tile and reads its lists as
 * plain strings. rows flattens each adapter row into its visible texts joined by ": ", and the
 * tests match those strings against the server's firmware, model, memory, fan and uptime values.
 * The tests then follow the temperature and network rows into their screens. pull drags the main
 * list down to check that a refresh picks up a model changed on the server.
 */
package as.arc.aicontrol.fun.sysinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.start.AppTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** System information from the dashboard tile: its rows, a pull to refresh, temperatures and network. */
public class InformationActivityTest extends AppTest {

    /** Each row of a list as its shown texts joined by ": ", by adapter position. */
    private List<String> rows(String list) {
        View v = ui.view(list);
        // The main list is a pull-to-refresh wrapper, while the detail lists are plain ListViews;
        // the wrapper's inner ListView holds the adapter.
        ListView lv = v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // Builds a fresh view for each adapter position, so rows beyond the visible area are
            // read too and nothing depends on scrolling.
            texts(lv.getAdapter().getView(i, null, lv), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that is not visible hides its whole subtree, so neither its text nor its
        // children's texts are added.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Empty texts are skipped so they add no stray separator. For example, a label "Model"
            // and a value "AS6204T" give "Model: AS6204T", while a row with one text stays bare,
            // which lets indexOf find "Network".
            sb.append(sb.length() > 0 ? ": " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Pulls the list down with a finger, as a user refreshes it. */
    private void pull(View list) {
        // Drags from near the top of the list down by 580 pixels, then settles so the reload the
        // pull starts is done before rows are read again.
        ui.drag(list, 100, 20, 100, 600, 29, 700).settle();
    }

    @Test
    public void showsTheNasAndReloadsOnPull() {
        signIn().item("gridview", 1);
        List<String> rows = rows("listview");
        // The whole list is the failure message, so a mismatch shows every row.
        assertTrue(rows.toString(), rows.contains("Firmware version: 3.1.0.RFF0"));
        assertTrue(rows.contains("Model: AS6204T"));
        assertTrue(rows.contains("Memory: 2 GB"));
        // firmware from 2.3.0: every fan of fan_speed[]
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("Fan speed: \\d+RPM/\\d+RPM")));

        nas.model = "AS5304T";
        pull(ui.view("listview"));
        assertTrue(rows("listview").contains("Model: AS5304T"));
    }

    @Test
    public void olderFirmwareShowsBothFansAndTheUptimeInSeconds() {
        nas.version = "2.2.1.R3";
        signIn().item("gridview", 1);
        List<String> rows = rows("listview");
        // Compared with the newer firmware above, the two fan speeds are separated by " / " with
        // spaces, and the uptime is a bare number.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("Fan speed: \\d+RPM / \\d+RPM")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("Uptime: \\d+")));
    }

    @Test
    public void temperatureShowsTheSystemCpuAndEachDisk() {
        signIn().item("gridview", 1);
        // indexOf gives the adapter position of the row whose only visible text is exactly "System
        // temperature"; without such a row it would be -1.
        ui.item("listview", rows("listview").indexOf("System temperature"));
        assertEquals("TemperatureActivity", ui.screen());
        assertTrue(((TextView) ui.view("tvSysTemp")).getText().toString().matches("\\d+°C"));
        assertTrue(((TextView) ui.view("tvCpuTemp")).getText().toString().matches("\\d+°C"));
        List<String> disks = rows("disk_list");
        // Four disks are expected, each row reading "Disk N: " plus degrees, with N counted from
        // 1.
        assertEquals(4, disks.size());
        for (int i = 0; i < 4; i++) {
            assertTrue(disks.toString(), disks.get(i).matches("Disk " + (i + 1) + ": \\d+°C"));
        }
    }

    @Test
    public void networkShowsWanDnsEachInterfaceAndTheWifi() {
        signIn().item("gridview", 1);
        ui.item("listview", rows("listview").indexOf("Network"));
        assertEquals("NetworkActivity", ui.screen());
        // Joining rows with newlines lets one contains check span consecutive rows, such as an
        // interface header followed by its IPv4 row.
        String rows = String.join("\n", rows("network_list"));
        for (String row : new String[] {"WAN IP: 127.0.0.1", "DNS server: 192.0.2.1, 192.0.2.2", "Default gateway: 192.0.2.1(ETH0)",
                "ETH0\nIPv4: 127.0.0.1", "MAC address: 10:BF:48:00:00:01", "ETH1\nIPv4: --",
                "Wi-Fi\nSSID: StandInWiFi\nIPv4: 192.0.2.31\nMAC address: 10:BF:48:00:00:03\nSpeed: 72 Mb/s"}) {
            assertTrue(row + " missing in\n" + rows, rows.contains(row));
        }
    }
}
