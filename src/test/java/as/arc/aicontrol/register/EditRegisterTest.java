/*
 * Edits the owner's registration from the dashboard menu, changing the last name and the password,
 * then confirms. The server's account must then hold the new last name, the MD5 of the new
 * password and the notification flag.
 */
package as.arc.aicontrol.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import as.arc.aicontrol.initial.SetupScreens;

import org.junit.Test;

import standin.nas.SetupCgi;

public class EditRegisterTest extends SetupScreens {

    @Test
    public void registrationIsEditedFromTheDashboard() {
        signIn().menu("menu_register").button("neutral");
        assertEquals("EditRegisterActivity", ui.screen());
        ui.type("et_name_last", "Keeper").tap("checkbox_pwd");
        ui.type("et_old_pwd", "Owner@2024").type("et_pwd", "OWNER@2024").type("et_pwd_conf", "OWNER@2024").tap("goNext");
        // Answers the page twice, each call reading the last encrypt('...') the screen loaded,
        // after the previous call has settled.
        encryptOnPage();
        encryptOnPage();
        ui.tap("toggle_notification").tap("layout_action_button");
        assertEquals("MainActivity", ui.screen());
        SetupCgi.Account owner = state().accounts.get("owner@example.com");
        assertEquals("Keeper", owner.last);
        assertEquals(SetupCgi.md5("OWNER@2024"), owner.passwd);
        assertTrue(owner.news);
    }
}
