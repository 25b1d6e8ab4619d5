package as.arc.nasmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.velveza.library.gcm.PushDevice;

import java.time.Duration;

import org.junit.Test;

/** A push for a saved NAS shows a notification; tapping it signs in to that NAS and opens its logs. */
public class GCMIntentServiceTest extends PushDevice {

    private void tap(Notification n) {
        ui.open(shadowOf(n.contentIntent).getSavedIntent()).run(3000);
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheNasLogs() {
        signIn();
        receive(nas.mac, "[StandInNAS] Disk 1 is full");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("[StandInNAS]", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Disk 1 is full", n.extras.getString(Notification.EXTRA_TEXT));

        nas.sessions.clear();
        tap(n);
        assertEquals("BaseLog", ui.screen());
        assertEquals(1, nas.sessions.size());

        // a sign-in of its own later opens the dashboard, not the logs
        signIn();
        assertEquals("MainActivity", ui.screen());
    }

    @Test
    public void noNotificationForAnUnknownHostARepeatWithinAMinuteOrAMutedNas() {
        signIn();
        receive("00:11:32:00:00:09", "[Other] Fan stopped");
        receive(nas.mac, "[StandInNAS] Disk 1 is full");
        receive(nas.mac, "[StandInNAS] Disk 1 is full");
        assertEquals(1, notifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        receive(nas.mac, "[StandInNAS] Disk 1 is full");
        assertEquals(2, notifications().size());

        // the dashboard's menu: turn the NAS's pushes on, then mute them on this device
        ui.menu("menu_notification").button("ok").menu("menu_notification").button("ok");
        receive(nas.mac, "[StandInNAS] Disk 2 is full");
        assertEquals(2, notifications().size());
    }

    @Test
    public void tappingANotificationOfADeletedServerShowsTheServerList() {
        signIn();
        receive(nas.mac, "[StandInNAS] Disk 1 is full");
        ui.launch().menu("menu_edit").tapIn("lvFavorite", 0, "img_del").button("ok");
        tap(notifications().get(0));
        assertEquals("ServerList", ui.screen());
    }
}
