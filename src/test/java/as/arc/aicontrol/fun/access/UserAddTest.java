/*
 * Walks the whole add flow: general fields, group, quota, share right and app, then a confirm
 * screen, and checks what the NAS stores for each. A second test shows the add screen refusing a
 * taken name and unmatched passwords with a toast while sending nothing.
 */
package as.arc.aicontrol.fun.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.nas.AccessCgi;

/** Adding a user from the Users page. */
public class UserAddTest extends AccessScreens {

    @Test
    public void addedUserHasItsGroupsQuotaRightsAndApps() {
        openAccess();
        ui.menu("menu_add");
        ui.type("etName", "mary").type("etPass", "pw1").type("etPassConfirm", "pw1").type("etEmail", "mary@example.com");
        // Row 1 of the group list is staff, as the members check below shows.
        ui.tap("llGroup").item("lvItemList", 1).back();
        // Typed 5 is stored as 5 on volume 1 here, while the edit screen stores a typed 20 as 20 *
        // 1024.
        ui.tap("llQuota").type("item_quota", "5").back();
        tapChild("llShareList", 0);
        ui.tap("rbReadWrite");
        tapChild("llAppList", 1);
        ui.menu("menu_done");
        // The first done only opens the confirm screen; the second one sends the new user.
        assertEquals("UserAddConfirmActivity", ui.screen());
        ui.menu("menu_done");

        AccessCgi.User mary = state().users.get("mary");
        // The NAS gives the new user uid 1001.
        assertEquals("1001", mary.uid);
        assertEquals("pw1", nas.passwords.get("mary"));
        assertEquals("mary@example.com", mary.email);
        assertTrue(state().groups.get("staff").members.contains("mary"));
        assertEquals(Long.valueOf(5), mary.quota.get("1"));
        // rbReadWrite gives right code 2 to Public, row 0 of the share list.
        assertEquals(Integer.valueOf(2), mary.rights.get("Public"));
        assertTrue(state().apps.get("photo-gallery").users.contains("mary"));
        assertEquals("BaseAccess", ui.screen());
        assertEquals(4, list(0).getCount());
    }

    @Test
    public void addScreenSaysWhyItCannotGoOn() {
        openAccess();
        ui.menu("menu_add");
        // john exists already, so done stops with a toast naming him.
        ui.type("etName", "john").type("etPass", "pw1").type("etPassConfirm", "pw1").menu("menu_done");
        assertEquals("The name john already exists.", ShadowToast.getTextOfLatestToast());
        // Only the name and the confirmation change, leaving pw1 against pw2.
        ui.type("etName", "mary").type("etPassConfirm", "pw2").menu("menu_done");
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertEquals("UserAddGenActivity", ui.screen());
        assertFalse(state().users.containsKey("mary"));
    }
}
