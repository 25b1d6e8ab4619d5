/*
 * Runs the firmware update the NAS server offers, once on a new NAS before setup and once from the
 * dashboard of a set-up NAS. Each test shortens the server's phase time, and for a new NAS its
 * reboot time, so the update ends within runUntil's forty simulated seconds.
 */
package as.arc.aicontrol.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The firmware update the stand-in offers, before the setup of a new NAS and from the dashboard of a set-up one. */
public class FirmwareUpdateTest extends SetupScreens {

    /**
     * Advances the clock one second at a time until the given screen shows, trying at most forty
     * times, then fails if it still has not appeared.
     */
    private void runUntil(String screen) {
        for (int i = 0; i < 40 && !ui.screen().equals(screen); i++) {
            ui.run(1000);
        }
        assertEquals(screen, ui.screen());
    }

    @Test
    public void firmwareIsUpdatedBeforeTheSetup() {
        nas.initialized = false;
        state().phaseMs = 300;
        state().rebootMs = 500;
        signIn().tap("goInitial").button("ok");
        assertTrue(message().contains("A newer firmware version is available."));
        ui.button("ok");
        assertEquals("InitialFirmwareUpdateBeforeInitial", ui.screen());
        runUntil("InitialWaySelector");
        assertEquals("3.1.2.RHG1", nas.version);
    }

    @Test
    public void firmwareOfASetUpNasIsUpdatedFromTheDashboard() {
        state().phaseMs = 300;
        signIn().menu("menu_update_adm").button("ok");
        assertEquals("InitialStart", ui.screen());
        runUntil("MainActivity");
        assertEquals("3.1.2.RHG1", nas.version);
    }
}
