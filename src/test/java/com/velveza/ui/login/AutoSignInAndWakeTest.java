/*
 * Covers two things a saved NAS offers: the wake icon on its row sends a wake-on-LAN packet, and
 * auto sign-in at launch. Auto sign-in must hold back until the app passcode is entered when a
 * lock is set. A change in User.sid between launches is the sign that a new sign-in happened.
 */
package com.velveza.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import as.arc.start.AppTest;

import com.velveza.library.login.User;
import com.velveza.library.login.wol.WakeOnLan;
import com.velveza.library_velveza_ui.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.wordpress.passcodelock.AppLock;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

/** A saved NAS woken from its row, and signed in to by itself at launch. */
public class AutoSignInAndWakeTest extends AppTest {

    @Test
    public void wakeOnLanSendsTheMagicPacketOfTheSavedMac() throws Exception {
        signIn();
        // The packet is received on a free loopback port. WakeOnLan.PORT is pointed at that port,
        // and the finally block puts 9 back so later tests see the usual port.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // With a timeout, receive throws after 10 s instead of hanging the test if no packet
            // comes.
            socket.setSoTimeout(10000);
            WakeOnLan.PORT = socket.getLocalPort();
            ui.launch().tapIn("lvFavorite", 0, "wol_icon");
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            socket.receive(packet);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < packet.getLength(); i++) hex.append(String.format("%02x", packet.getData()[i]));
            // A magic packet is six 0xff bytes followed by the MAC's six bytes repeated 16 times,
            // 102 bytes in all, compared here as lowercase hex.
            assertEquals("ffffffffffff" + nas.mac.replace(":", "").toLowerCase().repeat(16), hex.toString());
        } finally {
            WakeOnLan.PORT = 9;
        }
        // Lets the app finish its work so the toast confirming the send can be read.
        ui.settle();
        assertEquals(ui.app().getString(R.string.login_wol_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoSignInAtLaunchWaitsForTheAppPasscode() {
        // Adds the NAS with auto sign-in switched on, so the next launch must sign in by itself
        // and get a new sid.
        ui.launch().menu("menu_add").tap("btn_host").type("etHost", "127.0.0.1:" + nas.port)
                .type("etAccount", "admin").type("etPassword", "admin").tap("toggle_auto").tap("btn_sign_in");
        String first = User.sid;
        ui.launch();
        assertEquals("MainActivity", ui.screen());
        assertNotEquals(first, User.sid);

        // Sets a passcode, forces the lock and clears the verified flag as a fresh process would.
        // The next launch must then stop at the unlock screen with the sid unchanged, and sign in
        // only after the right passcode.
        AppLock lock = AppLockManager.getInstance().getCurrentAppLock();
        lock.setPassword("1234");
        lock.forcePasswordLock(); // as in a new process
        PasscodeUnlockActivity.verified = false;
        String second = User.sid;
        ui.launch();
        assertEquals("PasscodeUnlockActivity", ui.screen());
        assertEquals(second, User.sid);
        ui.type("passcode_input", "1234").settle();
        assertEquals("MainActivity", ui.screen());
        assertNotEquals(second, User.sid);
    }

}
