/*
 * Works on a saved NAS with more than one account through the list's edit mode. It adds an account
 * with the plus icon and picks between accounts, edits a saved row, and deletes an account and
 * then the whole server. A LoginTool made on the app context reads back the stored rows to check
 * what the screens wrote.
 */
package com.velveza.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import as.arc.start.AppTest;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;

import org.junit.Test;

/** A saved NAS with its accounts: pick one, add one, edit, delete. */
public class SavedServersTest extends AppTest {

    LoginTool tool() {
        return new LoginTool(ui.app());
    }

    @Test
    public void anAccountAddedWithPlusIsPickedInTheAccountChooser() {
        // The NAS must know bob's password before the added account can sign in.
        nas.passwords.put("bob", "bob1");
        signIn();
        ui.launch().menu("menu_edit").tapIn("lvFavorite", 0, "add_account")
                .type("etAccount", "bob").type("etPassword", "bob1").menu("menu_signin");
        assertEquals("bob", nas.sessions.get(User.sid));
        assertEquals(2, tool().readAccounts(nas.mac).size());

        // With two accounts saved, tapping the row opens the chooser instead of signing in.
        // Picking row 0 signs in as admin, and the bob session is gone, leaving one.
        ui.launch().tapIn("lvFavorite", 0, "content");
        assertEquals("AccountChooser", ui.screen());
        ui.item("listview_account", 0);
        assertEquals("MainActivity", ui.screen());
        assertEquals("admin", nas.sessions.get(User.sid));
        assertEquals(1, nas.sessions.size());
    }

    @Test
    public void editingASavedServerSavesTheRowWithItsPasswordEncoded() {
        signIn();
        ui.launch().menu("menu_edit").tapIn("lvFavorite", 0, "content");
        // The edit form shows the password decoded, while the saved row holds it encoded.
        assertEquals("admin", ((TextView) ui.view("etPassword")).getText().toString());
        ui.type("etDescri", "Home").back();
        assertTrue(ui.texts(), ui.texts().contains("item_description: Home"));
        assertEquals(tool().ENCODE_PW("admin"), tool().getServer(nas.mac).getPassword());
    }

    @Test
    public void deletingAnAccountThenTheServerRemovesTheirRows() {
        signIn();
        Server s = tool().getServer(nas.mac);
        // Writes a second account, bob, straight into the table with the admin row's other fields,
        // so the account list has two rows to delete from.
        tool().saveServerListDB(s.getName(), "bob", s.getPassword(), "HOSTIP", s.getShow(), s.getServerName(), "",
                "", "0", s.getMacArray(), s.getIpArray(), nas.mac, "", "", "0", s.getPort(), "false");
        ui.launch().menu("menu_edit").tapIn("lvFavorite", 0, "content");
        // Row 1 is bob; deleting it leaves one account. Deleting the server afterwards removes
        // every row, and the list shows as empty.
        ui.tapIn("listview_account", 1, "icon_delete").button("ok");
        assertEquals(1, tool().readAccounts(nas.mac).size());
        ui.back().menu("menu_edit").tapIn("lvFavorite", 0, "img_del").button("ok");
        assertTrue(tool().readAllServerTable().isEmpty());
        assertTrue(ui.texts(), ui.texts().contains("(list of 0)"));
    }
}
