/*
 * Each test signs in with signIn, picks a dashboard menu item through ui, and answers any dialog
 * by button name. It then asserts on the NAS state read through DashboardCgi, on the NAS's
 * sessions, or on which screen is on top. Timed jobs are moved on by idling Robolectric's main
 * looper for a set span and then calling ui.settle, so no test waits in real time.
 */
package as.arc.aicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.webkit.WebView;

import as.arc.nasmaster.R;
import as.arc.start.AppTest;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.ServerListDB;
import com.velveza.library.login.User;

import java.time.Duration;

import org.junit.Test;

import standin.nas.DashboardCgi;

/** The dashboard's menu jobs that act on the NAS. */
public class MainActivityMenuTest extends AppTest {

    /**
     * This is the dashboard state of nas; its findingMe, hardware and push values are what the
     * menu jobs change.
     */
    private DashboardCgi dash() {
        return DashboardCgi.of(nas);
    }

    /**
     * This is the label of the shown dialog's negative button, which here carries the countdown or
     * the night-mode choice.
     */
    private String negative() {
        return ((AlertDialog) ui.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString();
    }

    /**
     * Reads the mute flag stored for the signed-in host in the "notifyonmac" preferences, keyed by
     * User.getHostId(); it is 0 when nothing is stored.
     */
    private int muted() {
        return ui.app().getSharedPreferences("notifyonmac", Context.MODE_PRIVATE).getInt(User.getHostId(), 0);
    }

    @Test
    public void findMeCountsDownAndStopsTheNas() {
        signIn().menu("menu_find_me");
        assertTrue(dash().findingMe());
        // The countdown runs from a full minute and already reads 59 at the first check.
        assertEquals("Cancel 59 sec", negative());
        ui.button("cancel");
        assertFalse(dash().findingMe());

        // started again, it counts the full minute down
        ui.menu("menu_find_me");
        // After 40 of the 60 seconds, about 20 remain, so the label starts with "Cancel 1". The
        // next 20 seconds end the countdown, close the dialog and stop the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        ui.settle();
        assertTrue(negative().startsWith("Cancel 1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        ui.settle();
        assertNull(ui.dialog());
        assertFalse(dash().findingMe());
    }

    @Test
    public void feedbackOpensTheFeedbackPageWithWhereTheGeoIpLookUpPlacesUs() {
        signIn().menu("menu_feedback");
        assertEquals("FeedbackActivity", ui.screen());
        String url = shadowOf((WebView) ui.view("webview")).getLastLoadedUrl();
        // Passing url as the failure message shows the whole address when the fragment is missing.
        assertTrue(url, url.contains("&continent=Europe&country=Germany&"));
    }

    @Test
    public void aSignedInNasNoLongerSavedSendsTheMenuToTheServerList() {
        signIn();
        // Deleting the saved server by its MAC and rebuilding the menu leaves the dashboard with
        // no saved entry, and it moves to the server list.
        new LoginTool(ui.app()).deleteServer(nas.mac);
        ui.top().invalidateOptionsMenu();
        ui.settle();
        assertEquals("ServerList", ui.screen());
    }

    @Test
    public void nightModeTogglesTheLeds() {
        // After the first dialog the LEDs are in night mode. The second dialog's negative button
        // reads Disable, and pressing it sets them back to custom.
        signIn().menu("menu_night_mode").button("cancel");
        assertEquals("night", dash().hardware.get("led_mode"));
        ui.menu("menu_night_mode");
        assertEquals("Disable", negative());
        ui.button("cancel");
        assertEquals("custom", dash().hardware.get("led_mode"));
    }

    @Test
    public void notificationsTurnPushOnThenMuteThisNas() {
        // The first OK turns push on at the NAS. Each later OK toggles this host's mute flag,
        // first to 1 and then back to 0.
        signIn().menu("menu_notification").button("ok");
        assertEquals("true", dash().push.get("enable-push"));
        ui.menu("menu_notification").button("ok");
        assertEquals(1, muted());
        ui.menu("menu_notification").button("ok");
        assertEquals(0, muted());
    }

    @Test
    public void sleepSuspendsTheNasAndShowsTheList() {
        signIn().menu("menu_sleep").button("ok");
        // The session ends at once, but the move to the server list comes later; 8 idled seconds
        // cover that delay.
        assertTrue(nas.sessions.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ui.settle();
        assertEquals("ServerList", ui.screen());
    }

    private boolean sleepOffered() {
        // Builds the options menu afresh, so the check sees the current cansuspend value.
        Menu menu = new MenuBuilder(ui.top());
        ui.top().onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_sleep).isVisible();
    }

    @Test
    public void sleepIsOfferedOnlyWhenTheNasCanSuspend() {
        signIn();
        assertTrue(sleepOffered());
        // Writing the text "false" into cansuspend for every saved server is enough to hide the
        // sleep item.
        new ServerListDB(ui.app()).getWritableDatabase().execSQL("UPDATE server_list SET cansuspend = ?", new Object[] {"false"});
        assertFalse(sleepOffered());
    }

    @Test
    public void restartAndShutdownEndTheSessionAndShowTheList() {
        signIn().menu("menu_restart").button("ok");
        assertEquals("ServerList", ui.screen());
        assertTrue(nas.sessions.isEmpty());

        // Tapping the first favourite signs in again, so shutdown is tried from a fresh dashboard.
        ui.tapIn("lvFavorite", 0, "content");
        assertEquals("MainActivity", ui.screen());
        ui.menu("menu_shutdown").button("ok");
        assertEquals("ServerList", ui.screen());
        assertTrue(nas.sessions.isEmpty());
    }
}
