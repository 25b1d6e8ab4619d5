/*
 * Drives the dashboard's session and menu paths from a signed-in state and checks the next screen,
 * the NAS's open sessions and stored preferences. drawerSwitchesToAnotherSavedNas starts a second
 * NasServer on a free local port and signs in to it, so two servers are saved, then uses the
 * drawer to go back to the first. desktopShowsTheChosenPicture replays the permission grant and
 * the picker's result through Robolectric shadows, since no user answers them.
 */
package as.arc.aicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;

import as.arc.nasmaster.R;
import as.arc.start.AppTest;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velveza.ui.login.ParamHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.nas.NasServer;

/** The dashboard's session jobs: sign out, leaving, the saved servers' drawer, info, background. */
public class MainActivityTest extends AppTest {

    @Test
    public void signOutEndsTheSessionAndShowsTheList() {
        signIn().menu("menu_sign_out");
        assertEquals("ServerList", ui.screen());
        assertTrue(nas.sessions.isEmpty());
        // Sign-out leaves the auto sign-in host as an empty string. The default of null would show
        // only if the key were removed.
        assertEquals("", ui.app().getSharedPreferences("AUTO_SIGNIN_PREF", 0).getString("hostId", null));
    }

    @Test
    public void theServerListAndDashboardTakeBroadcastsFromThisAppAlone() {
        signIn();
        assertEquals("", ui.exportedReceivers());
    }

    @Test
    public void backKeyConfirmsSignsOutAndLeavesTheApp() {
        signIn().back().button("ok");
        assertTrue(nas.sessions.isEmpty());
        // After leaving the app no activity is on top, which ui.screen reports as "(none)".
        assertEquals("(none)", ui.screen());
    }

    @Test
    public void withoutSignInTheDashboardSendsToTheServerList() {
        // With no selected server, the dashboard starts as if nobody had signed in.
        ParamHolder.selServer = null;
        ui.open(new Intent(ui.app(), MainActivity.class));
        assertEquals("ServerList", ui.screen());
    }

    private String title() {
        return String.valueOf(((AppCompatActivity) ui.top()).getSupportActionBar().getTitle());
    }

    @Test
    public void drawerSwitchesToAnotherSavedNas() throws Exception {
        int port;
        // Opening and closing a ServerSocket on port 0 yields a port the system had free, which
        // the second server then binds.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        NasServer other = new NasServer(port);
        other.hostname = "OtherNAS";
        other.mac = "10:BF:48:00:00:09";
        other.start();
        try {
            // Signs out, adds the second NAS by host and port, and signs in to it, so the saved
            // list holds two servers.
            signIn().menu("menu_sign_out").menu("menu_add").tap("btn_host").type("etHost", "127.0.0.1:" + port)
                    .type("etAccount", "admin").type("etPassword", "admin").tap("btn_sign_in");
            assertEquals("OtherNAS", title());
            // The home item opens the drawer, and the title turns to "Servers" once the drawer is
            // open.
            shadowOf(ui.top()).clickMenuItem(android.R.id.home);
            // the drawer slides as the screen is drawn: draw the frames the device would
            Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
            // Draws at most 40 frames 100 ms apart, about 4 seconds of sliding, and stops early
            // once the title reads "Servers".
            for (int i = 0; i < 40 && !"Servers".equals(title()); i++) {
                ui.top().getWindow().getDecorView().draw(frame);
                ui.run(100);
            }
            ListView drawer = ui.view("left_drawer");
            assertEquals(2, drawer.getCount());
            ui.tapIn("left_drawer", 0, "content");
            assertEquals("MainActivity", ui.screen());
            assertEquals("StandInNAS", title());
            // Switching back opens exactly one session on the first NAS and none on the other.
            assertEquals(1, nas.sessions.size());
            assertTrue(other.sessions.isEmpty());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void infoOpensTheAppInfo() {
        signIn().menu("menu_info");
        assertEquals("InfoList", ui.screen());
    }

    @Test
    public void desktopShowsTheChosenPicture() throws Exception {
        signIn();
        shadowOf(ui.top()).clickMenuItem(R.id.menu_desktop);
        // the user allows the storage permission the app asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(ui.top()).getLastRequestedPermission();
        shadowOf(ui.app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        ui.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ShadowActivity.IntentForResult picker = shadowOf(ui.top()).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // A 40 by 30 PNG is registered under a content Uri, and the picker result hands that Uri
        // back as the user's pick.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(ui.app().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(ui.top()).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(chosen));
        ui.settle();

        String path = ui.app().getSharedPreferences("desktop_pref", 0).getString("personality_desktop_path", "");
        // The app copies the picture to a file whose path it stores, and matching byte counts show
        // the whole PNG was written.
        assertEquals(png.size(), new File(path).length());
        // The background view shows the picture as a rounded drawable.
        assertTrue(((ImageView) ui.view("img_background")).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }
}
