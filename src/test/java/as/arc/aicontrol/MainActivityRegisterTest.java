/*
 * Opens the registration and firmware-update items from the dashboard menu and reads the message
 * and buttons of the alert dialogs that follow. The firmware version set on nas decides whether
 * the registration dialog offers an edit button and whether a firmware update is offered.
 */
package as.arc.aicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import as.arc.start.AppTest;

import org.junit.Test;

/** The dashboard's registration and firmware dialogs. */
public class MainActivityRegisterTest extends AppTest {

    /**
     * Reads the message text of the alert that is currently shown.
     */
    private String message() {
        return ((TextView) ui.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private boolean hasEdit() {
        // The edit action is the dialog's neutral button; a button that is missing or not visible
        // counts as no edit.
        View edit = ((AlertDialog) ui.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
        return edit != null && edit.getVisibility() == View.VISIBLE;
    }

    @Test
    public void registrationDialogEditsAndSignsOutTheOnlineAccount() {
        signIn().menu("menu_register");
        assertEquals("Registration status: Signed in", message());
        ui.button("neutral");
        assertEquals("EditRegisterActivity", ui.screen());
        assertEquals("owner@example.com", ((TextView) ui.view("text_id")).getText().toString());
        // Back from the edit screen, OK in the registration dialog signs the account out.
        // Reopening the dialog then shows the registered e-mail and status.
        ui.back().menu("menu_register").button("ok");
        assertEquals("You have signed out of your online account.", message());
        ui.button("ok").menu("menu_register");
        assertTrue(message().contains("owner@example.com"));
        assertTrue(message().contains("Registration status: Registered"));
    }

    @Test
    public void olderFirmwareIsAskedForTheAccountIdAndOffersNoEdit() {
        nas.version = "3.0.5.RFF0";
        signIn().menu("menu_register");
        assertEquals("Registration status: Signed in", message());
        assertFalse(hasEdit());
        ui.button("ok");
        assertEquals("You have signed out of your online account.", message());
    }

    @Test
    public void firmwareCheckOffersTheNewerFirmware() {
        signIn().menu("menu_update_adm");
        assertTrue(message().contains("3.1.0.RFF0"));
        ui.button("ok");
        // Accepting the update leads to InitialStart with the fwupdate extra set to true.
        assertEquals("InitialStart", ui.screen());
        assertTrue(ui.top().getIntent().getBooleanExtra("fwupdate", false));
    }

    @Test
    public void firmwareCheckSaysWhenUpToDate() {
        signIn();
        // The version is set after signing in, yet the check still reports up to date, so the
        // version is read when the menu item runs.
        nas.version = "3.1.2.RHG1";
        ui.menu("menu_update_adm");
        assertEquals("The firmware is up to date.", message());
    }
}
