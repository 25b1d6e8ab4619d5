package as.arc.aicontrol.fun.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import as.arc.nasmaster.R;

import java.util.Map;

import org.junit.Test;

public class BaseBackupRestoreTest extends BackupScreens {

    /**
     * Only the tab on screen polls its list, also after coming back from an info screen; the
     * menu's Refresh and a pull reload it at once (while the app's clock stands, so no poll).
     */
    @Test
    public void theTabOnScreenPollsAndReloads() throws Exception {
        openTab(2);
        tapRow(2, 0);
        ui.back();
        ui.run(3000);
        Map<String, Integer> internal = count("internalbackup.cgi");
        Map<String, Integer> others = count("rsyncclient.cgi", "ftpbackup.cgi", "extbackup.cgi", "amzs3.cgi");
        ui.run(6500);
        int lists = internal.get("list");
        assertTrue(lists >= 2);

        shadowOf(ui.top()).clickMenuItem(R.id.menu_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(++lists, oneMore(internal, lists - 1));
        ui.settle();

        lists = internal.get("list");
        pull(list(2));
        assertEquals(lists + 1, oneMore(internal, lists));
        ui.settle();
        assertTrue(String.valueOf(others), others.isEmpty());
    }

    @Test
    public void theRemoteInternalAndExternalTabsTakeBroadcastsFromThisAppAlone() {
        openTab(0);
        assertEquals("", ui.exportedReceivers());
        ui.tab(2);
        assertEquals("", ui.exportedReceivers());
        ui.tab(3);
        assertEquals("", ui.exportedReceivers());
    }

    /** Waits in real time, the app's clock standing, for the list request after this count. */
    private static int oneMore(Map<String, Integer> calls, int before) throws InterruptedException {
        for (int i = 0; i < 100 && calls.get("list") == before; i++) Thread.sleep(50);
        return calls.get("list");
    }

    /** Drags the list down from its top and lets go. */
    private void pull(View list) {
        ui.drag(list, 100, 10, 100, 660, 13, 0);
    }
}
