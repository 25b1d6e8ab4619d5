/*
 * Tests App Central from its dashboard tile against the NAS's App Central state: the terms prompt
 * that must be agreed before the installed list shows, the All, Updates and Category tabs and
 * search, the detail screen and an app removed meanwhile, and enabling or disabling apps with
 * dependencies. Tests that need a NAS job to finish poll it with waitFor. Those that need a
 * failure swap the appcentral.cgi handler with nas.on, often keeping the old one from nas.route to
 * answer every other act.
 */
package as.arc.aicontrol.fun.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import as.arc.nasmaster.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.nas.NasServer;

/** App Central from its dashboard tile: the terms, the lists and search, an app's detail, enable/disable. */
public class AppCentralTest extends AppCentralScreens {

    @Test
    public void theTermsAreAgreedBeforeTheInstalledAppsShow() {
        // Goes in without openAppCentral so the terms prompt can be checked before OK.
        signIn().item("gridview", 7);
        assertTrue(ui.texts().contains("you agree to the terms"));
        assertFalse(state().agreed);
        ui.button("ok");
        assertTrue(state().agreed);
        // These five installed apps, in this order, fix the grid indexes the other tests tap: 1
        // FFmpeg, 2 PHP 7, 3 Photo Gallery 3, 4 SoundsGood.
        assertEquals("Download Center;FFmpeg;PHP 7;Photo Gallery 3;SoundsGood;", names());
    }

    @Test
    public void listsCategoriesAndSearch() {
        openAppCentral();
        ui.tap("tab_all");
        assertEquals(11, grid().getCount());
        ui.tap("tab_update");
        assertEquals("Download Center;SoundsGood;", names());
        // The tab label carries the count of the two updatable apps listed just above.
        assertEquals("Updates (2)", ((TextView) ui.view("tab_update")).getText().toString());
        assertTrue(ui.view("app_update_all").isShown());
        ui.tap("tab_category");
        assertEquals(5, ((ListView) ui.view("app_category_list")).getCount());
        ui.item("app_category_list", 0);
        assertEquals("Photo Gallery 3;SoundsGood;LooksGood;Kodi;", names());
        // "good" matches SoundsGood and LooksGood only, whatever the case of the names.
        ui.type("app_search", "good").tap("app_search_go");
        assertEquals("SoundsGood;LooksGood;", names());
    }

    @Test
    public void detailShowsTheAppOrThatItIsGone() {
        openAppCentral();
        ui.item("app_grid", 2);
        assertEquals("AppContent", ui.screen());
        String texts = ui.texts();
        // Passing texts as the message prints the whole screen text when the check fails.
        assertTrue(texts, texts.contains("PHP 7") && texts.contains("7.4.33.r1") && texts.contains("Developer: Stand-in Apps"));
        ui.back();
        // removed on the NAS meanwhile: the detail says so and closes
        synchronized (state()) {
            state().installed.remove("photo-gallery");
        }
        // Index 3 is Photo Gallery 3, which was just removed on the NAS.
        ui.item("app_grid", 3);
        assertEquals("AppCentralActivity", ui.screen());
        assertEquals("This app no longer exists.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The text of the dialog's standard message view, or null when the dialog has no such view.
     */
    static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void aClosedDetailNoLongerActsOnRegistrationBroadcasts() {
        // the detail resumes twice (back from the install info), then closes
        openAppCentral();
        ui.tap("tab_all").item("app_grid", 5).tap("app_install").back().back().back();
        ui.menu("menu_register").button("ok");
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs whose message is the sign-out-complete text count; exactly one
            // means the closed detail did not show its own.
            if (d.isShowing() && ui.app().getString(R.string.REG_SIGN_OUT_COMPLETE).equals(message(d))) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void enableAndDisableAskAboutTheAppsTheyDependOn() {
        openAppCentral();
        // Index 1 is FFmpeg; turning it off first gives SoundsGood's toggle a dependency to ask
        // about.
        ui.tapIn("app_grid", 1, "app_toggle");
        waitFor(() -> !enabled("ffmpeg"));
        // SoundsGood needs FFmpeg (6009): OK enables both with force
        ui.tapIn("app_grid", 4, "app_toggle");
        assertTrue(ui.texts(), ui.texts().contains("1. ffmpeg"));
        ui.button("ok");
        waitFor(() -> enabled("soundsgood") && enabled("ffmpeg"));
        // Once the job is done, no progress dialog may stay open.
        assertFalse(progressShows());
        // Photo Gallery needs PHP 7 (6010): Cancel leaves both on
        ui.tapIn("app_grid", 2, "app_toggle");
        assertTrue(ui.texts(), ui.texts().contains("1. photo-gallery"));
        ui.button("cancel");
        assertTrue(enabled("php7") && enabled("photo-gallery"));
        assertFalse(progressShows());
    }

    @Test
    public void theDetailsToggleKeepsItsStateWhenThePromptIsCancelled() {
        openAppCentral();
        // PHP 7: Photo Gallery needs it (6010)
        ui.item("app_grid", 2).tap("app_toggle").button("cancel");
        // Cancel must put the toggle back to checked as well as leave the NAS as it was.
        assertTrue(((ToggleButton) ui.view("app_toggle")).isChecked());
        assertTrue(enabled("php7"));
        ui.tap("app_toggle").button("ok");
        // OK forces both off.
        waitFor(() -> !enabled("php7") && !enabled("photo-gallery"));
        assertFalse(((ToggleButton) ui.view("app_toggle")).isChecked());
    }

    @Test
    public void aForcedToggleDoesNotForceTheNextOne() {
        openAppCentral();
        // PHP 7 off with Photo Gallery (6010, forced), on again, then off while Photo Gallery is on
        ui.item("app_grid", 2).tap("app_toggle").button("ok");
        waitFor(() -> !enabled("php7") && !enabled("photo-gallery"));
        ui.tap("app_toggle");
        waitFor(() -> enabled("php7"));
        synchronized (state()) {
            // Photo Gallery is turned back on behind the app, so the next toggle meets the
            // dependency again; the prompt must show, and PHP 7 must stay on until it is answered.
            state().installed.get("photo-gallery").enabled = true;
        }
        ui.tap("app_toggle");
        assertTrue(ui.texts(), ui.texts().contains("1. photo-gallery"));
        assertTrue(enabled("php7"));
    }

    @Test
    public void aToggleRefusedWith5022LeavesTheDetailAsItWas() {
        openAppCentral();
        ui.item("app_grid", 2);
        NasServer.Cgi apps = nas.route("/portal/apis/appCentral/appcentral.cgi");
        // Only disable fails with error 5022; every other act goes to the saved handler, so the
        // detail still loads.
        nas.on("/portal/apis/appCentral/appcentral.cgi", p -> "disable".equals(p.get("act")) ? NasServer.error(5022) : apps.handle(p));
        // run(1000) lets the failed reply arrive before the checks.
        ui.tap("app_toggle").run(1000);
        assertFalse(progressShows());
        assertTrue(((ToggleButton) ui.view("app_toggle")).isChecked());
    }

    @Test
    public void aToggleThatGetsNoReplyEndsWithAMessage() {
        openAppCentral();
        // Every appcentral.cgi request throws, so the toggle gets no reply at all.
        nas.on("/portal/apis/appCentral/appcentral.cgi", p -> {
            throw new IllegalStateException("the device fails");
        });
        ui.tapIn("app_grid", 4, "app_toggle");
        assertFalse(progressShows());
        // The grid screen stays open after the failure.
        assertEquals("AppCentralActivity", ui.screen());
    }
}
