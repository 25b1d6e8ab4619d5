/*
 * Runs the server list screen against the test's NAS. It covers adding a NAS by host or by Cloud
 * ID, the errors the host form gives, carrying an old database into the current table, the drawer,
 * signing in again from the list, and the support and debug menu entries. Results are checked on
 * screen, in the rows LoginTool reads back from storage and in the sessions the NAS holds.
 */
package com.velveza.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.SlidingDrawer;

import as.arc.start.AppTest;
import as.arc.start.Ui;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.ServerListDB;
import com.velveza.library.login.User;
import com.velveza.library_velveza_ui.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding a NAS and signing in to it (by host, by Cloud ID), the list's migration, drawer and menu. */
public class ServerListTest extends AppTest {

    /**
     * A fresh LoginTool on the app context for each check.
     */
    LoginTool tool() {
        return new LoginTool(ui.app());
    }

    /**
     * Text of the latest toast Robolectric recorded, which is how the sign-in errors are read.
     */
    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** From the server list that shows, opens the host form and fills it in. */
    Ui hostForm(String account, String password) {
        return ui.menu("menu_add").tap("btn_host").type("etHost", "127.0.0.1:" + nas.port)
                .type("etAccount", account).type("etPassword", password);
    }

    @Test
    public void addByHostSignsInAndSavesTheServer() {
        ui.launch();
        // Besides signing in, adding the NAS stores its host id under AUTO_SIGNIN_PREF and takes
        // the model from the NAS. It also saves the row with the server's name, the description
        // and the encoded password.
        hostForm("admin", "admin").type("etDescri", "Office").tap("btn_sign_in");
        assertEquals("MainActivity", ui.screen());
        assertEquals("admin", nas.sessions.get(User.sid));
        assertEquals(nas.mac, ui.app().getSharedPreferences("AUTO_SIGNIN_PREF", 0).getString("hostId", ""));
        assertEquals(nas.model, LoginTool.config_model);
        Server saved = tool().getServer(nas.mac);
        assertEquals("StandInNAS", saved.getServerName());
        assertEquals("Office", saved.getDescri());
        assertEquals("admin", tool().DECODE_PW(saved.getPassword()));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordsAndSendsANewNasToSetup() {
        // Missing fields are refused in order, host, then account, then password, with one toast
        // per tap. A wrong password keeps the form open and saves nothing.
        ui.launch().menu("menu_add").tap("btn_host").tap("btn_sign_in");
        assertEquals(ui.app().getString(R.string.HOSTIP_EMPTY), toast());
        ui.type("etHost", "127.0.0.1:" + nas.port).tap("btn_sign_in");
        assertEquals(ui.app().getString(R.string.ACCOUNT_EMPTY), toast());
        ui.type("etAccount", "admin").tap("btn_sign_in");
        assertEquals(ui.app().getString(R.string.PWD_EMPTY), toast());
        ui.type("etPassword", "wrong").tap("btn_sign_in");
        assertEquals(ui.app().getString(R.string.SIGN_IN_FAIL), toast());
        assertEquals("ServerInfo", ui.screen());
        assertTrue(tool().readTable().isEmpty());

        // When the NAS is not yet set up, the right password leads to the setup screen instead of
        // the main one.
        nas.initialized = false;
        ui.type("etPassword", "admin").tap("btn_sign_in");
        assertEquals("InitialStart", ui.screen());
    }

    @Test
    public void addByCloudIdFindsTheNasThroughTheLookUp() {
        // The Cloud ID form takes an id with the port; the NAS is found through the look-up, and
        // the row is saved with the CLOUD login type.
        ui.launch().menu("menu_add").tap("btn_cloud").type("etHost", "standinnas:" + nas.port)
                .type("etAccount", "admin").type("etPassword", "admin").tap("btn_sign_in");
        assertEquals("MainActivity", ui.screen());
        assertEquals(Server.LOGINTYPE.CLOUD, tool().getServer(nas.mac).getLoginType());
    }

    @Test
    public void anOlderServerListIsCarriedIntoTheCurrentTable() {
        // Builds an older server_list table under the app's database name, holding one row with a
        // plain-text password. Launching must carry that row into the current table, where it can
        // be read by its mac.
        File file = ui.app().getDatabasePath(ui.app().getPackageName() + ".serverlist.db");
        file.getParentFile().mkdirs();
        // openOrCreateDatabase needs the parent directory to exist, which is why mkdirs comes
        // first.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE server_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account TEXT,"
                + " password TEXT, mac_addr TEXT, show TEXT, server_name TEXT, descri TEXT, wan_ip TEXT, mac TEXT,"
                + " cloud_id TEXT, ddns TEXT, login_type TEXT, notify_switch TEXT, mac_array TEXT, ip_array TEXT,"
                + " last_modify_stamp TEXT)");
        old.execSQL("INSERT INTO server_list (name, account, password, mac_addr, server_name, login_type, notify_switch)"
                + " VALUES ('127.0.0.1', 'admin', 'admin', ?, 'OldNAS', 'HOSTIP', '0')", new Object[] { nas.mac });
        // The user version is set to 2 and the file is closed before launch, so the app opens it
        // on its own.
        old.setVersion(2);
        old.close();

        ui.launch();
        assertTrue(ui.texts(), ui.texts().contains("OldNAS"));
        assertEquals(0, ServerListDB.getVersion());
        assertEquals("admin", tool().getServer(nas.mac).getAccount());
    }

    @Test
    public void theDrawerOpenedByItsHandleClosesWithCancel() {
        ui.launch().tap("drawer_handle");
        SlidingDrawer drawer = ui.view("drawer");
        assertTrue(drawer.isOpened());
        ui.tap("btn_cancel");
        assertFalse(drawer.isOpened());
    }

    @Test
    public void signingInFromTheListEndsTheSessionBefore() {
        // Tapping the saved row signs in again. The old sid must be gone from the NAS's sessions,
        // so the earlier session was ended, not left open.
        signIn();
        String first = User.sid;
        ui.launch().tapIn("lvFavorite", 0, "content");
        assertEquals("MainActivity", ui.screen());
        assertNotEquals(first, User.sid);
        assertFalse(nas.sessions.containsKey(first));
        assertEquals("admin", nas.sessions.get(User.sid));
    }

    @Test
    public void supportPageCarriesWhereTheCallerIs() {
        // Points the geo-IP lookup at the NAS's /geoip/json path. The support page URL must then
        // carry language, continent and country from that reply.
        SupportActivity.GEO_IP_URL = "http://127.0.0.1:" + nas.port + "/geoip/json";
        ui.launch().menu("menu_support");
        String url = shadowOf((WebView) ui.view("webview")).getLastLoadedUrl();
        assertTrue(url, url.contains("?lan=en&continent=Europe&country=Germany&"));
    }

    @Test
    public void debugLogStartsItsFile() {
        ui.launch().menu("menu_debug");
        assertEquals("Debug mode activate...", toast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AiMaster/velveza_logcat_debug.txt").exists());
    }
}
