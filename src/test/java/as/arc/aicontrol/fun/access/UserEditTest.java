/*
 * Edits john from row 2 of the Users page, covering description, password, groups, quota, share
 * rights and app grants, and checks each in the NAS state after done. One test makes the group
 * request answer nothing and checks that back still returns to the user, and another checks that
 * app grants saved here show on the App Privileges page.
 */
package as.arc.aicontrol.fun.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import as.arc.aicontrol.item.access.PrivilegeAppItem;

import org.junit.Test;

import standin.nas.AccessCgi;

/** Editing a user from its row of the user list. */
public class UserEditTest extends AccessScreens {

    @Test
    public void editedUserKeepsItsNewFields() {
        openAccess();
        tapRow(0, 2);
        assertEquals("UserEditGenActivity", ui.screen());
        ui.type("etDesc", "Manager").type("etPass", "new1").type("etPassConfirm", "new1");
        // Row 1 of the group list is staff; tapping it takes john out, as asserted below.
        ui.tap("llGroup").item("lvItemList", 1).back();
        ui.tap("llQuota").type("item_quota", "20").back();
        tapChild("llShareList", 3);
        ui.tap("rbReadWrite");
        ui.menu("menu_done");

        AccessCgi.User john = state().users.get("john");
        assertEquals("Manager", john.desc);
        assertEquals("new1", nas.passwords.get("john"));
        assertFalse(state().groups.get("staff").members.contains("john"));
        // Typed 20 is stored as 20 * 1024 = 20480 on volume 1.
        assertEquals(Long.valueOf(20 * 1024), john.quota.get("1"));
        assertEquals(Integer.valueOf(2), john.rights.get("Media"));
        assertEquals("BaseAccess", ui.screen());
    }

    @Test
    public void backFromGroupsThatGotNoReplyReturnsToTheUser() {
        openAccess();
        tapRow(0, 2);
        // Returning null leaves every group request without a reply.
        nas.on("/portal/apis/accessControl/group.cgi", p -> null);
        ui.tap("llGroup").back();
        assertEquals("UserEditGenActivity", ui.screen());
    }

    @Test
    public void appsAllowedPerUserAreSavedFromItsEditScreen() {
        openAccess();
        tapRow(0, 2);
        // Row 0 and row 2 toggle john's grant: download-center loses him and soundsgood gains him.
        tapChild("llAppList", 0);
        tapChild("llAppList", 2);
        ui.menu("menu_done");

        assertFalse(state().apps.get("download-center").users.contains("john"));
        assertTrue(state().apps.get("soundsgood").users.contains("john"));
        // the app page shows the grants as they are now
        ui.tab(2);
        assertEquals("admin,john", ((PrivilegeAppItem) list(2).getItemAtPosition(2)).getUserGrant());
        assertEquals("admin", ((PrivilegeAppItem) list(2).getItemAtPosition(0)).getUserGrant());
    }
}
