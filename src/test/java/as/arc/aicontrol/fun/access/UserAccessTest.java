/*
 * Checks the Users and Groups pages: each lists three entries, the search field filters them, and
 * deleting a user removes it from the NAS while the signed-in account's row stays disabled.
 */
package as.arc.aicontrol.fun.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import as.arc.aicontrol.item.access.GroupItem;
import as.arc.aicontrol.item.access.UserItem;
import as.arc.nasmaster.R;

import org.junit.Test;


/** Listing users and groups, and deleting users, from the Access Control tile. */
public class UserAccessTest extends AccessScreens {

    /**
     * Sets the text and sends the keyboard's search action, which is what filters the list; settle
     * lets the filtered list show.
     */
    private void search(int page, String key) {
        EditText search = onPage(page, R.id.etSearch);
        search.setText(key);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ui.settle();
    }

    @Test
    public void usersAndGroupsAreListedAndSearched() {
        openAccess();
        assertEquals(3, list(0).getCount());
        // Upper case "JO" still finds john, so the match ignores case.
        search(0, "JO");
        assertEquals(1, list(0).getCount());
        assertEquals("john", ((UserItem) list(0).getItemAtPosition(0)).getName());

        ui.tab(1);
        assertEquals(3, list(1).getCount());
        search(1, "sta");
        assertEquals(1, list(1).getCount());
        assertEquals("staff", ((GroupItem) list(1).getItemAtPosition(0)).getName());
    }

    @Test
    public void deletingUsersSparesTheSignedInAccount() {
        // A fourth user is added before the list loads, so the page shows four rows and the one
        // tapped below is admin2.
        state().addUser("1001", "admin2", "");
        openAccess();
        ui.menu("menu_delete");
        assertFalse(list(0).getChildAt(0).isEnabled());
        tapRow(0, 1);
        ui.tap("fab");
        assertTrue(ui.texts().contains("admin2"));
        ui.button("ok");

        assertFalse(state().users.containsKey("admin2"));
        // a name holding the signed-in one's is another account: the list is shown again
        assertEquals("BaseAccess", ui.screen());
        // Four users less admin2 leaves three.
        assertEquals(3, list(0).getCount());
    }
}
