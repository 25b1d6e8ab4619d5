/*
 * Checks the start path: a launch shows the server list, and signing in opens the dashboard with
 * every expected tile title among its texts.
 */
package as.arc.aicontrol;

import static org.junit.Assert.assertEquals;

import as.arc.start.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheServerList() {
        ui.launch();
        assertEquals("ServerList", ui.screen());
    }

    @Test
    public void signInOpensTheDashboardWithItsTiles() {
        signIn();
        assertEquals("MainActivity", ui.screen());
        String texts = ui.texts();
        for (String tile : new String[] {"Services", "System Information", "Online Users", "Logs", "Access Control",
                "Backup & Restore", "Activity Monitor", "App Central", "One Touch Backup"}) {
            // The failure names the missing tile and the texts found, so it shows which title was
            // absent.
            if (!texts.contains(tile)) throw new AssertionError(tile + " missing in" + texts);
        }
    }
}
