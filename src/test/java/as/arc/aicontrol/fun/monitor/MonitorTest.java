/*
 * Checks the activity monitor opened from grid item 6 against the NAS's figures. The CPU and
 * memory charts are rolling windows of ten readings, and each 5 s poll shifts a new reading in.
 * The network tab has one row per enabled interface, and the disk tab a pie chart per volume, with
 * the NAS counting its scans. The process tab is sorted busiest first and has a detail dialog.
 * Fixed replies check unit rules and volume-list edge cases. line() reads a chart's plotted values
 * through its private data field.
 */
package as.arc.aicontrol.fun.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.nasmaster.R;
import as.arc.start.AppTest;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.nas.BackupLogMonitorCgi;

/** The activity monitor's four tabs against the stand-in NAS's figures. */
public class MonitorTest extends AppTest {

    @BeforeClass
    public static void shortSettle() {
        // Applies only to this class: it is set before its first test and cleared after its last.
        System.setProperty("settle", "500");
    }

    @AfterClass
    public static void restoreSettle() {
        System.clearProperty("settle");
    }

    private String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The values the line chart draws, of its first (0) or second (1) data set. */
    private List<Float> line(View chart, int set) {
        // The chart keeps its data in a non-public "data" field, read by reflection; getVal is
        // each entry's plotted y value.
        LineData data = ReflectionHelpers.getField(chart, "data");
        List<Float> values = new ArrayList<>();
        for (Entry e : data.getDataSets().get(set).getEntries()) values.add(e.getVal());
        return values;
    }

    private ListView list(String name) {
        return ui.view(name);
    }

    @Test
    public void cpuAndMemoryChartsTakeAReadingEveryFiveSeconds() {
        signIn().item("gridview", 6);
        View page = ui.top().getWindow().getDecorView();
        float cpu = Float.parseFloat(text(page, R.id.text_num));
        List<Float> cpus = line(ui.view("chart"), 0);
        assertEquals(10, cpus.size());
        // The newest of the ten readings is the last point and equals the number shown on the
        // page.
        assertEquals(cpu, cpus.get(9), 0);
        float mem = Float.parseFloat(text(page, R.id.text_num_memory));
        assertEquals(mem, line(ui.view("chart_memory"), 0).get(9), 0);

        ui.run(5000);
        cpus = line(ui.view("chart"), 0);
        // After one 5 s poll the window shifts by one: the old newest reading moves to index 8 and
        // the new figure sits at 9.
        assertEquals(cpu, cpus.get(8), 0);
        assertEquals(Float.parseFloat(text(page, R.id.text_num)), cpus.get(9), 0);
    }

    @Test
    public void networkRowsFollowTheInterfacesAsTheWifiLinkComesAndGoes() {
        signIn().item("gridview", 6).tab(1);
        boolean dropped = false, back = false;
        // At most ten polls 5 s apart, stopping as soon as the wifi row has gone and come back.
        for (int poll = 0; poll < 10 && !back; poll++) {
            ListView lv = list("list_view");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < lv.getChildCount(); i++) {
                View row = lv.getChildAt(i);
                names.add(text(row, R.id.text_description));
                float rx = line(row.findViewById(R.id.chart1), 0).get(9);
                // Below 1024 the shown download number is the last plotted value cut to an int.
                assertEquals(rx < 1024 ? String.valueOf((int) rx) : text(row, R.id.text_num_download), text(row, R.id.text_num_download));
            }
            // Interface names show in upper case, ETH0 always first and WLAN0 after it when the
            // link is up.
            assertEquals(names.contains("WLAN0") ? List.of("ETH0", "WLAN0") : List.of("ETH0"), names);
            // dropped latches on the first poll with ETH0 alone; back then becomes true on the
            // first later poll that shows both rows.
            dropped |= names.size() == 1;
            back = dropped && names.size() == 2;
            ui.run(5000);
        }
        assertTrue(back);
    }

    @Test
    public void diskUsageShowsAPieChartPerVolume() {
        signIn().item("gridview", 6).tab(2);
        assertEquals(3, list("volume_list").getCount());
        // Tapping the volume's frame opens row 1 and shows its pie chart.
        ui.tapIn("volume_list", 1, "volume_frame");
        View row = ui.row("volume_list", 1);
        assertEquals("Volume 1:RAID5", text(row, R.id.volume_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.chart).getVisibility());
        PieData pie = ReflectionHelpers.getField(row.findViewById(R.id.chart), "data");
        // Slices come in this order with Free last, and their percentages add up to 100 within
        // 0.01.
        assertEquals(List.of("Photos", "Videos", "Music", "Documents", "Backup", "Others", "Free"), pie.getXVals());
        float sum = 0;
        for (Entry e : pie.getDataSet().getEntries()) sum += e.getVal();
        assertEquals(100, sum, 0.01);
        BackupLogMonitorCgi cgi = BackupLogMonitorCgi.of(nas);
        // Opening the tab has scanned volumes 1 and 2 once each.
        assertEquals(1, cgi.scans("1"));
        assertEquals(1, cgi.scans("2"));

        // closed on this tab, opened again and refreshed
        ui.back().item("gridview", 6).tab(2).menu("menu_refresh");
        assertEquals(3, list("volume_list").getCount());
        // After closing the monitor, opening it again on this tab and refreshing, volume 2 has
        // been scanned three times in all.
        assertEquals(3, cgi.scans("2"));
    }

    @Test
    public void processesShowBusiestFirstWithTheirDetails() {
        signIn().item("gridview", 6).tab(3);
        ListView lv = list("lvItemList");
        assertTrue(lv.getCount() > 10);
        // The CPU percent never rises from one visible row to the next.
        for (int i = 1; i < lv.getChildCount(); i++) {
            assertTrue(Float.parseFloat(text(lv.getChildAt(i - 1), R.id.item_percent).replace("%", ""))
                    >= Float.parseFloat(text(lv.getChildAt(i), R.id.item_percent).replace("%", "")));
        }
        View first = lv.getChildAt(0);
        String detail = text(first, R.id.item_pid) + " Name: " + text(first, R.id.item_name);
        ui.item("lvItemList", 0);
        String message = shadowOf((AlertDialog) ui.dialog()).getMessage().toString();
        // Newlines are turned into spaces so that the whole message matches one line: PID and
        // name, then CPU and a running or sleeping status.
        assertTrue(message, message.replace("\n", " ").matches("PID: " + detail + " CPU: .* Status: (Running|Sleeping)"));

        // closed on this tab, opened again and refreshed
        ui.back().back().item("gridview", 6).tab(3).menu("menu_refresh");
        assertTrue(list("lvItemList").getCount() > 10);
    }

    @Test
    public void figuresFollowTheRulesOfTheirUnits() {
        // A fixed reply: 512 of 2048 MB memory used, two CPUs at 10.5 and 20.7, eth0 enabled, eth1
        // disabled, and wlan0 enabled.
        nas.on("/portal/apis/activityMonitor/act.cgi", p -> "{\"success\":true,\"memtotal\":\"2048\",\"memused\":\"512\","
                + "\"cpus\":[{\"cpu\":\"0\",\"usage\":\"10.5\"},{\"cpu\":\"1\",\"usage\":\"20.7\"}],"
                + "\"net\":[{\"name\":\"eth0\",\"enable\":\"true\",\"rx\":\"500\",\"tx\":\"1536\"},"
                + "{\"name\":\"eth1\",\"enable\":\"false\",\"rx\":\"0\",\"tx\":\"0\"}],"
                + "\"wifi\":[{\"name\":\"wlan0\",\"enable\":\"true\",\"rx\":\"3145728\",\"tx\":\"0\"}]}");
        signIn().item("gridview", 6);
        // The CPU figure is the mean of the two cores, (10.5 + 20.7) / 2 = 15.6, cut to 15; memory
        // is 512 / 2048 = 25 %.
        assertEquals("15", ((TextView) ui.view("text_num")).getText().toString());
        assertEquals("25", ((TextView) ui.view("text_num_memory")).getText().toString());
        ui.tab(1);
        ListView lv = list("list_view");
        // Two rows, because the disabled eth1 is left out.
        assertEquals(2, lv.getCount());
        View eth = lv.getChildAt(0), wifi = lv.getChildAt(1);
        // Rates are counted in KB: rx 500 shows as 500 KB/S, tx 1536 = 1.5 × 1024 shows as 1 MB/S
        // (cut, not rounded), and wifi rx 3145728 = 3 × 1024 × 1024 shows as 3 GB/S.
        assertEquals("500 KB/S 1 MB/S", text(eth, R.id.text_num_download) + text(eth, R.id.text_unit_download) + " "
                + text(eth, R.id.text_num_upload) + text(eth, R.id.text_unit_upload));
        assertEquals("WLAN0 3 GB/S", text(wifi, R.id.text_description) + " " + text(wifi, R.id.text_num_download)
                + text(wifi, R.id.text_unit_download));
    }

    @Test
    public void noVolumesLeaveNoLoadingOnScreen() {
        // An empty volume list; no loading dialog may stay open.
        nas.on("/portal/apis/storageManager/volume.cgi", p -> "{\"success\":true,\"bay\":4,\"volumes\":[]}");
        signIn().item("gridview", 6).tab(2);
        assertNull(ui.dialog());
    }

    @Test
    public void aVolumeListLongerThanTheScreenScrollsPastItsHeaderRow() {
        nas.on("/portal/apis/storageManager/volume.cgi", p -> "{\"success\":true,\"bay\":4,\"volumes\":[{\"vid\":\"1\",\"level\":\"raid1\"},"
                + "{\"vid\":\"2\",\"level\":\"single\"},{\"vid\":\"3\",\"level\":\"single\"},{\"vid\":\"4\",\"level\":\"single\"}]}");
        nas.on("/portal/apis/activityMonitor/disk.cgi", p -> "{\"success\":true,\"finish\":true,\"total\":\"1000\",\"used\":\"300\","
                + "\"datas\":[{\"name\":\"Photos\",\"used\":\"300\"}]}");
        signIn().item("gridview", 6).tab(2);
        ListView lv = list("volume_list");
        // An upward drag of 300 px in 20 steps over 3 s, then settle; last visible position 4
        // means the header row plus all four volumes fit after the scroll.
        ui.drag(lv, 100, 300, 100, 0, 20, 3000).settle();
        View last = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals(4, lv.getLastVisiblePosition());
        assertTrue(text(last, R.id.volume_name).matches("Volume \\d:.*"));
    }
}
