/*
 * Covers the App Privileges page: an app's allowed users are shown on its info screen, changed on
 * its edit screen and saved to the NAS, after which the page's list holds the new comma-joined
 * grant. A save whose user request gets no reply keeps the edit screen open.
 */
package as.arc.aicontrol.fun.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import as.arc.aicontrol.item.access.PrivilegeAppItem;

import org.junit.Test;

import standin.nas.NasServer;

/** The App Privileges page: an app's users, edited and saved. */
public class PrivilegeAccessTest extends AccessScreens {

    @Test
    public void usersAllowedAnAppAreSavedFromItsInfoScreen() {
        openAccess();
        ui.tab(2);
        tapRow(2, 1);
        assertEquals("PrivilegeAppInfoActivity", ui.screen());
        assertEquals("admin", ui.<TextView>view("tvUsers").getText().toString());
        // Row 2 of the user list adds john next to admin, giving the grant "admin,john".
        ui.tap("btnEdit").item("lvItemList", 2).menu("menu_done");

        assertTrue(state().apps.get("photo-gallery").users.contains("john"));
        assertEquals("BaseAccess", ui.screen());
        assertEquals("admin,john", ((PrivilegeAppItem) list(2).getItemAtPosition(1)).getUserGrant());
    }

    @Test
    public void doneOnUsersThatGotNoReplyLeavesTheEditOpen() {
        openAccess();
        ui.tab(2);
        tapRow(2, 1);
        NasServer.Cgi privileges = nas.route("/portal/apis/appCentral/privilege.cgi");
        // Only the get-users-by-app act returns null; every other act still goes to the handler
        // saved above.
        nas.on("/portal/apis/appCentral/privilege.cgi", p -> "get-users-by-app".equals(p.get("act")) ? null : privileges.handle(p));
        ui.tap("btnEdit").menu("menu_done");
        assertEquals("PrivilegeAppEditActivity", ui.screen());
    }
}
