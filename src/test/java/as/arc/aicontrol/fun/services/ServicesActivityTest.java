/*
 * Checks the Services screen from the dashboard's first tile against the NAS server's service map.
 * Each toggle's checked state must match whether the map holds "1" for its key, and taps must
 * write the flipped value back to the map. A menu refresh must pick up changes made on the server
 * side. The second test repeats this after setting an older firmware version on the server.
 */
package as.arc.aicontrol.fun.services;

import static org.junit.Assert.assertEquals;

import android.widget.ToggleButton;

import as.arc.start.AppTest;

import java.util.Map;

import org.junit.Test;

import standin.nas.DashboardCgi;

/** Services from the dashboard tile: the toggles show and set the NAS's services. */
public class ServicesActivityTest extends AppTest {

    /**
     * Pairs each service key in the server's map with the id of the toggle that shows it;
     * assertTogglesShowTheNas walks all eleven pairs.
     */
    private static final String[][] TOGGLES = {{"windows", "tBtnWindow"}, {"mac", "tBtnMac"}, {"nfs", "tBtnNFS"},
            {"ftp", "tBtnFTP"}, {"webdav", "tBtnWDAV"}, {"webdav_ssl", "tBtnSSLWDAV"}, {"webserver", "tBtnWeb"},
            {"webserver_ssl", "tBtnSSLWeb"}, {"mysql", "tBtnMySQL"}, {"terminal", "tBtnSSH"}, {"rsync", "tBtnRsync"}};

    private Map<String, String> services() {
        return DashboardCgi.of(nas).services;
    }

    /** Each toggle shows what the NAS runs. */
    private void assertTogglesShowTheNas() {
        for (String[] t : TOGGLES) {
            // A missing or non-"1" value counts as off, so the toggle must then be unchecked; the
            // toggle's id serves as the failure message.
            assertEquals(t[1], "1".equals(services().get(t[0])), ((ToggleButton) ui.view(t[1])).isChecked());
        }
    }

    @Test
    public void togglesShowAndSetTheServices() {
        signIn().item("gridview", 0);
        assertTogglesShowTheNas();
        ui.tap("tBtnMac").tap("tBtnWeb").tap("tBtnSSLWDAV");
        assertEquals("1", services().get("mac"));
        assertEquals("0", services().get("webserver"));
        assertEquals("1", services().get("webdav_ssl"));

        // Changed on the server only, so the toggle keeps its old state until the refresh reloads
        // the services.
        services().put("ftp", "0");
        ui.menu("menu_refresh");
        assertTogglesShowTheNas();
    }

    @Test
    public void olderFirmwareGetsAndSetsEachServiceOnItsOwn() {
        nas.version = "1.5.0.R2";
        signIn().item("gridview", 0);
        assertTogglesShowTheNas();
        // the web server and its HTTPS go in one call: each keeps what its toggle shows
        ui.tap("tBtnWeb").tap("tBtnSSLWeb").tap("tBtnWDAV").tap("tBtnSSLWDAV").tap("tBtnRsync").tap("tBtnSSH");
        // Each asserted value is the one the matching toggle shows after the taps above; every
        // service tapped is checked.
        assertEquals("0", services().get("webserver"));
        assertEquals("1", services().get("webserver_ssl"));
        assertEquals("1", services().get("webdav"));
        assertEquals("1", services().get("webdav_ssl"));
        assertEquals("1", services().get("rsync"));
        assertEquals("0", services().get("terminal"));

        // Set on the server only, so the refresh below must bring the NFS toggle in line with it.
        services().put("nfs", "1");
        ui.menu("menu_refresh");
        assertTogglesShowTheNas();
    }
}
