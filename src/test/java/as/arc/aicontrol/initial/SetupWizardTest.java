/*
 * Runs the one-click setup from the way selector to completion, then registers a new online
 * account. It checks the server's admin password, the volume and the stored account fields. The
 * second test stops the server during setup to follow the failure back to InitialStart. The third
 * marks the NAS set up between sign-in and Start Setup, so the app opens its sign-in screen
 * instead of the wizard.
 */
package as.arc.aicontrol.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velveza.library.login.LoginTool;

import org.junit.Test;

import standin.nas.SetupCgi;

/** The one-click setup of a new NAS from the server list, and registering an online account after it. */
public class SetupWizardTest extends SetupScreens {

    @Test
    public void oneClickSetupThenRegisterANewAccount() {
        openWaySelector();
        ui.tap("goRecommend").tap("toggle_balanced");
        ui.type("etPassword", "Nas#Setup24").type("etConfirmPassword", "Nas#Setup24").tap("goInitial").button("ok");
        assertEquals("Initializing", ui.screen());
        assertEquals("", ui.exportedReceivers());
        waitForSetup();
        assertEquals("InitialComplete", ui.screen());
        assertTrue(nas.initialized);
        assertEquals("Nas#Setup24", nas.passwords.get("admin"));
        // The balanced choice ends with all four disks in one RAID5 volume, listed with zero-based
        // indexes.
        assertEquals("raid5 0,1,2,3", state().volume);

        ui.tap("goRegister");
        // Types the first name as a growing prefix, one letter more each time, ending with "Ann".
        for (String typed : new String[] {"A", "An", "Ann"}) {
            ui.type("et_name_first", typed);
        }
        ui.type("et_name_last", "Lee").type("et_id", "ann@example.com").type("et_pwd", "Ann#Pass24");
        // The next button stays disabled while the confirmation field is still empty.
        assertFalse(ui.view("layout_go_next").isEnabled());
        // The confirmation differs only in letter case, and the screen still rejects it as a
        // mismatch.
        ui.type("et_pwd_conf", "ann#pass24").tap("layout_go_next");
        assertTrue(message().contains("The passwords do not match."));
        ui.button("ok").type("et_pwd_conf", "Ann#Pass24").tap("layout_go_next");
        ui.run(3000);
        encryptOnPage();
        ui.tap("toggle_notification").tap("layout_action_button");
        assertEquals("InitialReady", ui.screen());
        SetupCgi.Account ann = state().accounts.get("ann@example.com");
        assertEquals(SetupCgi.md5("Ann#Pass24"), ann.passwd);
        assertEquals("Lee", ann.last);
        assertEquals(26, ann.country);
        // Set because the notification toggle was tapped before finishing the registration.
        assertTrue(ann.news);
        assertEquals("ann@example.com", state().registeredEmail);

        ui.tap("goStart");
        assertEquals("MainActivity", ui.screen());
        assertEquals(InitialStart.class, LoginTool.initialTargetClass);
    }

    @Test
    public void aSetupThatFailsLeadsBackToTheStartScreen() {
        openWaySelector();
        ui.tap("goRecommend");
        ui.type("etPassword", "Nas#Setup24").type("etConfirmPassword", "Nas#Setup24").tap("goInitial").button("ok");
        // Stopping the server makes the setup's next requests fail; the dialog's ok leads back to
        // the start screen, showing the server's address and port.
        nas.stop();
        ui.run(3000).button("ok");
        assertEquals("InitialStart", ui.screen());
        assertEquals("127.0.0.1:" + nas.port, ((TextView) ui.view("server_ip")).getText().toString());
    }

    @Test
    public void aNasSetUpMeanwhileOpensItsSignIn() {
        nas.initialized = false;
        signIn();
        // The NAS is set up only after sign-in, so Start Setup finds it initialized and opens
        // ServerInfo instead of the wizard.
        nas.initialized = true;
        ui.tap("goInitial").button("ok");
        assertEquals("ServerInfo", ui.screen());
        assertFalse(ui.texts().contains("OLD_DATA_EXISTED"));
    }
}
