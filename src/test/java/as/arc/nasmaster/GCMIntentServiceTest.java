package as.arc.nasmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import as.arc.aicontrol.GCMActivity;

import com.velveza.library.gcm.PushDevice;

import java.time.Duration;

import org.junit.Test;

/** A push for a saved NAS shows a notification; tapping it signs in to that NAS and opens its logs. */
public class GCMIntentServiceTest extends PushDevice {

    @Test
    public void aMessageShowsANotificationThatOpensTheNasLogs() {
        signIn();
        ui.push(nas.mac, "[StandInNAS] Disk 1 is full");
        assertEquals(1, ui.notifications().size());
        Notification n = ui.notifications().get(0);
        assertEquals("[StandInNAS]", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Disk 1 is full", n.extras.getString(Notification.EXTRA_TEXT));

        nas.sessions.clear();
        ui.tapNotification(0).run(3000);
        assertEquals("BaseLog", ui.screen());
        assertEquals(1, nas.sessions.size());

        // a sign-in of its own later opens the dashboard, not the logs
        signIn();
        assertEquals("MainActivity", ui.screen());

        // a NAS reset since: the tap leads to the setup wizard
        ui.push(nas.mac, "[StandInNAS] Disk 2 is full");
        nas.initialized = false;
        ui.tapNotification(0).run(3000);
        assertEquals("InitialStart", ui.screen());
    }

    @Test
    public void noNotificationForAnUnknownHostARepeatWithinAMinuteOrAMutedNas() {
        signIn();
        ui.push("00:11:32:00:00:09", "[Other] Fan stopped");
        ui.push(nas.mac, "[StandInNAS] Disk 1 is full");
        ui.push(nas.mac, "[StandInNAS] Disk 1 is full");
        assertEquals(1, ui.notifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ui.push(nas.mac, "[StandInNAS] Disk 1 is full");
        assertEquals(2, ui.notifications().size());

        // the dashboard's menu: turn the NAS's pushes on, then mute them on this device
        ui.menu("menu_notification").button("ok").menu("menu_notification").button("ok");
        ui.push(nas.mac, "[StandInNAS] Disk 2 is full");
        assertEquals(2, ui.notifications().size());
    }

    @Test
    public void tappingANotificationOfADeletedServerShowsTheServerList() {
        signIn();
        ui.push(nas.mac, "[StandInNAS] Disk 1 is full");
        ui.launch().menu("menu_edit").tapIn("lvFavorite", 0, "img_del").button("ok");
        ui.tapNotification(0).run(3000);
        assertEquals("ServerList", ui.screen());
    }

    @Test
    public void aPushOfANasNotSavedBesideAnotherShowsTheServerList() {
        signIn();
        ui.open(new Intent(ui.app(), GCMActivity.class).putExtra("HOSTID", "10:BF:48:00:00:99")).run(3000);
        assertEquals("ServerList", ui.screen());
    }
}
