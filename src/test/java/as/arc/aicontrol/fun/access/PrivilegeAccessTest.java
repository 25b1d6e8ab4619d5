package as.arc.aicontrol.fun.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import as.arc.aicontrol.item.access.PrivilegeAppItem;

import org.junit.Test;

/** The App Privileges page: an app's users, edited and saved. */
public class PrivilegeAccessTest extends AccessScreens {

    @Test
    public void usersAllowedAnAppAreSavedFromItsInfoScreen() {
        openAccess();
        ui.tab(2);
        tapRow(2, 1);
        assertEquals("PrivilegeAppInfoActivity", ui.screen());
        assertEquals("admin", ui.<TextView>view("tvUsers").getText().toString());
        ui.tap("btnEdit").item("lvItemList", 2).menu("menu_done");

        assertTrue(state().apps.get("photo-gallery").users.contains("john"));
        assertEquals("BaseAccess", ui.screen());
        assertEquals("admin,john", ((PrivilegeAppItem) list(2).getItemAtPosition(1)).getUserGrant());
    }
}
