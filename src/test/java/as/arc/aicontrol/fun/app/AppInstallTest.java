/*
 * Tests install, update and remove in App Central, then reads the NAS's installed apps, versions,
 * forwarded ports and kept settings after each job. The install tests follow the detail screen
 * from the install info through its progress bar back to the toggle. They also cover a poll
 * answered while the screen is pressed, an install that ends not installed, and polls that must
 * stop once the detail is left. Helpers read the NAS state under its lock, like those shared with
 * the other App Central tests.
 */
package as.arc.aicontrol.fun.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import standin.nas.NasServer;

/** Installing, updating and removing apps in App Central, and what the NAS holds after. */
public class AppInstallTest extends AppCentralScreens {

    /**
     * True while the package is on the NAS at all, enabled or not.
     */
    boolean installed(String pkg) {
        synchronized (state()) {
            return state().installed.containsKey(pkg);
        }
    }

    /**
     * The installed version, or null when not installed; installed() takes the same lock again,
     * which Java monitors allow because they are reentrant.
     */
    String version(String pkg) {
        synchronized (state()) {
            return installed(pkg) ? state().installed.get(pkg).version : null;
        }
    }

    @Test
    public void installFromTheDetailShowsItsSectionsThenProgressesUntilInstalled() {
        openAppCentral();
        // Row 5 of All is LooksGood, which is not installed yet.
        ui.tap("tab_all").item("app_grid", 5).tap("app_install");
        assertEquals("AppInstallInfo", ui.screen());
        assertTrue(ui.texts(), ui.texts().contains("LooksGood") && ui.texts().contains("Memory") && ui.texts().contains("Dependencies"));
        ui.tap("footer_confirm");
        // Confirm returns to the detail, where the install progress shows until the job ends.
        assertEquals("AppContent", ui.screen());
        waitFor(() -> installed("looksgood"));
        assertTrue(ui.view("app_toggle").isShown());
        assertFalse(ui.view("app_bottom_layout_installing").isShown());
    }

    @Test
    public void progressGoesOnAfterTheDetailIsHeldWhileAPollAnswers() {
        openAppCentral();
        ui.tap("tab_all").item("app_grid", 5).tap("app_install").tap("footer_confirm");
        // The scroll view stays pressed for a second while polls answer; after release the
        // progress must still reach its end.
        ui.view("app_scrollview").setPressed(true);
        ui.run(1000);
        ui.view("app_scrollview").setPressed(false);
        waitFor(() -> installed("looksgood") && !ui.view("app_bottom_layout_installing").isShown());
        assertTrue(ui.view("app_toggle").isShown());
    }

    @Test
    public void anInstallThatEndsNotInstalledShowsInstallAgain() {
        openAppCentral();
        ui.tap("tab_all").item("app_grid", 5).tap("app_install");
        NasServer.Cgi apps = nas.route("/portal/apis/appCentral/appcentral.cgi");
        // check-status answers looksgood with an empty version, enabled false, status 2 and
        // progress 0; every other act goes through the saved handler, so the install itself still
        // reaches the NAS.
        nas.on("/portal/apis/appCentral/appcentral.cgi", p -> !"check-status".equals(p.get("act")) ? apps.handle(p)
                : NasServer.json(NasServer.obj("success", true, "items", Arrays.asList(NasServer.obj("package", "looksgood",
                        "version", "", "enabled", false, "status", 2, "progress", 0)))));
        ui.tap("footer_confirm");
        waitFor(() -> installed("looksgood") && !ui.view("app_bottom_layout_installing").isShown());
        assertTrue(ui.view("app_install").isShown());
        assertFalse(ui.view("app_toggle").isShown());
    }

    @Test
    public void leavingTheDetailStopsItsProgressPolls() {
        openAppCentral();
        ui.tap("tab_all").item("app_grid", 5).tap("app_install");
        AtomicInteger polls = new AtomicInteger();
        NasServer.Cgi apps = nas.route("/portal/apis/appCentral/appcentral.cgi");
        nas.on("/portal/apis/appCentral/appcentral.cgi", p -> {
            // Counts only list-session calls, the act counted as a progress poll.
            if ("list-session".equals(p.get("act"))) polls.incrementAndGet();
            return apps.handle(p);
        });
        // Back leaves the detail; the count taken one second later is the baseline, and two more
        // seconds must add none.
        ui.tap("footer_confirm").run(1000).back().run(1000);
        int left = polls.get();
        ui.run(2000);
        assertEquals(left, polls.get());
    }

    @Test
    public void updateFromACardSendsThePortsToForward() {
        openAppCentral();
        // Index 0 of the Updates tab is Download Center, first in that tab's order checked in
        // AppCentralTest.
        ui.tap("tab_update").tapIn("app_grid", 0, "app_update");
        assertTrue(ui.texts(), ui.texts().contains("footer_confirm: Update") && ui.texts().contains("Enable port forwarding for Download Center"));
        // forwarding was on (T8500@): the user turns it off
        ui.tapIn("listview", 3, "icon_forward_check_box").tap("footer_confirm");
        // Version 4.3.0.r12 means the update has run.
        waitFor(() -> "4.3.0.r12".equals(version("download-center")));
        // With the box unticked, the NAS must hold an empty forwarded-port list for the app.
        assertEquals(Collections.emptyList(), state().forwarded.get("download-center"));
    }

    @Test
    public void updateAllUpdatesEveryApp() {
        openAppCentral();
        ui.tap("tab_update").tap("app_update_all");
        // Both updatable apps must reach their new versions from the one tap.
        waitFor(() -> "4.3.0.r12".equals(version("download-center")) && "2.3.0.r4".equals(version("soundsgood")));
    }

    @Test
    public void removeFromTheDetailSendsTheSettingsChoice() {
        openAppCentral();
        // Index 2 is PHP 7; removing it brings Photo Gallery along, as both must be gone below.
        ui.item("app_grid", 2).tap("app_delete");
        assertEquals("AppRemoveInfo", ui.screen());
        assertTrue(ui.texts(), ui.texts().contains("Photo Gallery 3"));
        // PHP 7 keeps its settings (the default); Photo Gallery's go with it
        ui.tapIn("listview", 1, "radio_both").tap("footer_confirm");
        assertEquals("AppCentralActivity", ui.screen());
        waitFor(() -> !installed("php7") && !installed("photo-gallery"));
        // keptSettings is turned into a list so the compare does not depend on its collection
        // type; only php7 kept its settings.
        assertEquals(Arrays.asList("php7"), Arrays.asList(state().keptSettings.toArray()));
    }

    @Test
    public void removeFromACardSendsTheSettingsChoice() {
        openAppCentral();
        // Index 0 is Download Center; radio_both on its remove screen leaves no app keeping its
        // settings.
        ui.tapIn("app_grid", 0, "app_delete").tap("radio_both").tap("footer_confirm");
        waitFor(() -> !installed("download-center"));
        assertTrue(state().keptSettings.isEmpty());
    }
}
