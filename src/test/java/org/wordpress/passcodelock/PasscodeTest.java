/*
 * Drives the passcode lock through its preferences screen, opened from the server list's menu. It
 * turns the lock on, sets the timeout, expects a prompt after an absence longer than the timeout,
 * changes the passcode and turns the lock off. The lock comes from AppLockManager, so a test can
 * set a passcode directly and read the lock's state.
 */
package org.wordpress.passcodelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import as.arc.start.AppTest;

import org.junit.Test;

/** The app's passcode lock, from the server list's menu. */
public class PasscodeTest extends AppTest {

    AppLock lock() {
        return AppLockManager.getInstance().getCurrentAppLock();
    }

    String text(String id) {
        return ((TextView) ui.view(id)).getText().toString();
    }

    @Test
    public void theLockAsksAfterItsTimeoutAndRefusesAWrongPasscode() {
        ui.launch().menu("menu_passcode");
        ui.tap("passcode_switcher");
        // Typing 1234 twice confirms the new passcode and turns the lock on, after which the
        // switch offers to disable it.
        ui.type("passcode_input", "1234").type("passcode_input", "1234").settle();
        assertEquals("PasscodePreferencesActivity", ui.screen());
        assertEquals(ui.app().getString(R.string.disable_app_locker), text("switcher_text"));
        ((Spinner) ui.view("spinner_format_time")).setSelection(1); // 5 seconds
        ui.settle();
        assertEquals(5, ui.app().getSharedPreferences("passcode_timer", 0).getInt("passtime", 0));

        // An absence of 3 s is under the 5 s timeout, so no prompt appears; an absence of 6 s is
        // over it, and the unlock screen shows.
        ui.away(3000);
        assertEquals("PasscodePreferencesActivity", ui.screen());
        ui.away(6000);
        assertEquals("PasscodeUnlockActivity", ui.screen());
        // A wrong code keeps the unlock screen with the wrong-passcode hint. The right code
        // returns to the preferences and sets verified.
        ui.type("passcode_input", "9999").settle();
        assertEquals(ui.app().getString(R.string.passcode_wrong), text("passcode_hint"));
        ui.type("passcode_input", "1234").settle();
        assertEquals("PasscodePreferencesActivity", ui.screen());
        assertTrue(PasscodeUnlockActivity.verified);
    }

    @Test
    public void thePasscodeIsChangedThenTheLockTurnedOff() {
        lock().setPassword("1234");
        ui.launch().menu("menu_passcode");
        ui.tap("passcode_modifier");
        // Changing the passcode needs the old code, then the new one twice.
        ui.type("passcode_input", "1234").type("passcode_input", "5678").type("passcode_input", "5678").settle();
        assertEquals("PasscodePreferencesActivity", ui.screen());

        // Turning the lock off asks for the current code, so the old 1234 is refused and 5678
        // unlocks it.
        ui.tap("passcode_switcher").button("ok").type("passcode_input", "1234");
        assertEquals(ui.app().getString(R.string.passcode_wrong), text("passcode_hint"));
        ui.type("passcode_input", "5678").settle();
        assertFalse(lock().isPasswordLocked());
        assertEquals(ui.app().getString(R.string.enable_app_locker), text("switcher_text"));
    }
}
