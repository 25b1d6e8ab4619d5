/*
 * Checks, through the push server that push() returns for the NAS, that signing in registers the
 * device for the NAS's pushes and that deleting the NAS from the list unregisters it and clears
 * the device. Each check waits with await, because the registrations appear only after the app and
 * its services have run.
 */
package com.velveza.library.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The device registers for a NAS's pushes after sign-in and unregisters when the NAS is deleted. */
public class PushRegistrationTest extends PushDevice {

    @Test
    public void signingInRegistersTheDeviceForTheNasThenAgainWithTheSameToken() {
        signIn();
        await(() -> push().registrations.size() == 1);
        Map<String, String> reg = push().registrations.get(0);
        assertEquals("5", reg.get("AppId"));
        assertEquals("2", reg.get("DeviceType"));
        assertEquals(nas.mac, reg.get("HostId"));
        assertTrue(push().issuedIds.containsKey(reg.get("DeviceToken")));

        // Signing in again sends a second registration equal to the first, so the token is reused:
        // still one issued id and one device for the NAS's mac.
        signIn();
        await(() -> push().registrations.size() == 2);
        assertEquals(reg, push().registrations.get(1));
        assertEquals(1, push().issuedIds.size());
        assertEquals(1, push().devicesOf(nas.mac).size());
    }

    @Test
    public void deletingTheLastServerUnregistersItAndClearsTheDevice() {
        signIn();
        await(() -> push().devicesOf(nas.mac).size() == 1);
        String token = push().registrations.get(0).get("DeviceToken");
        // A baseline, so that the wait below counts only the clear the delete adds.
        int clears = push().clears.size();

        // Edit mode, then the delete icon of the first saved row, then confirm.
        ui.launch().menu("menu_edit").tapIn("lvFavorite", 0, "img_del").button("ok");
        await(() -> push().removals.size() == 1 && push().clears.size() == clears + 1);
        assertEquals(Map.of("AppId", "5", "HostId", nas.mac, "DeviceToken", token), push().removals.get(0));
        assertEquals(Map.of("AppId", "5", "DeviceToken", token), push().clears.get(clears));
        assertTrue(push().devices.isEmpty());
    }
}
