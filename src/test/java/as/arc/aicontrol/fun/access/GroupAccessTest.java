/*
 * Drives the Groups page through add, edit and delete, then checks the NAS's group records through
 * state() and what the Groups list shows. Each test starts from the same NAS data, where the
 * Groups list holds three groups and, in delete mode, its first row is disabled.
 */
package as.arc.aicontrol.fun.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import as.arc.nasmaster.R;

import java.util.List;

import org.junit.Test;

import standin.nas.AccessCgi;

/** Adding, editing and deleting groups from the Groups page. */
public class GroupAccessTest extends AccessScreens {

    @Test
    public void addedGroupHasItsMembersAndRights() {
        openAccess();
        ui.tab(1).menu("menu_add");
        ui.type("etName", "sales");
        // Row 2 of the member list ends up as john and row 3 of the share list as Media, as the
        // asserts below show; rbReadOnly then gives that share code 1.
        tapChild("llUserList", 2);
        tapChild("llShareList", 3);
        ui.tap("rbReadOnly");
        ui.menu("menu_done");

        AccessCgi.Group sales = state().groups.get("sales");
        // The NAS gives the new group gid 1001.
        assertEquals("1001", sales.gid);
        assertEquals(List.of("john"), List.copyOf(sales.members));
        assertEquals(Integer.valueOf(1), sales.rights.get("Media"));
        // Three groups plus sales makes four rows.
        assertEquals(4, list(1).getCount());
    }

    @Test
    public void editedGroupIsRenamedWithItsMembers() {
        openAccess();
        ui.tab(1);
        // Row 1 is staff, the group the rename must take away.
        tapRow(1, 1);
        assertEquals("GroupEditGenActivity", ui.screen());
        ui.type("etName", "office").type("etDesc", "Everyone in the office");
        // Row 0 adds admin next to john, so the renamed group must keep both.
        tapChild("llUserList", 0);
        ui.menu("menu_done");

        // A rename replaces the old key rather than adding a second group.
        assertFalse(state().groups.containsKey("staff"));
        AccessCgi.Group office = state().groups.get("office");
        assertEquals("Everyone in the office", office.desc);
        assertTrue(office.members.contains("admin") && office.members.contains("john"));
        assertTrue(ui.texts().contains("office"));
    }

    @Test
    public void deletedGroupLeavesTheSystemGroups() {
        openAccess();
        ui.tab(1).menu("menu_delete");
        assertFalse(list(1).getChildAt(0).isEnabled());
        tapRow(1, 1);
        ((View) onPage(1, R.id.fab)).performClick();
        ui.settle().button("ok");

        assertFalse(state().groups.containsKey("staff"));
        // Three groups less staff leaves two.
        assertEquals(2, list(1).getCount());
    }
}
