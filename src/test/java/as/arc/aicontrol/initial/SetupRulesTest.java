/*
 * Tests the rules behind the setup screens directly, without opening any screen. These are the
 * address, mask and gateway checks, the volume capacity per RAID level over four checked disks of
 * mixed sizes, and the time zone chosen for the device's default zone.
 */
package as.arc.aicontrol.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import as.arc.aicontrol.utils.RAIDMode;
import as.arc.start.AppTest;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;

/** The rules the setup screens rest on: the network checks, the volume size and the time zone of the device. */
public class SetupRulesTest extends AppTest {

    @Test
    public void gatewayMustLieInTheSubnetOfTheAddress() {
        assertTrue(InitialSetupNetworkIpValidator.isValidGateway("192.168.1.10", "255.255.255.0", "192.168.1.1"));
        assertTrue(InitialSetupNetworkIpValidator.isValidGateway("10.1.2.3", "255.0.0.0", "10.200.0.1"));
        assertFalse(InitialSetupNetworkIpValidator.isValidGateway("192.168.1.10", "255.255.255.0", "192.168.0.1"));
        assertFalse(InitialSetupNetworkIpValidator.isValidIP("192.168.1.255"));
        assertFalse(InitialSetupNetworkIpValidator.isValidIP("192.168.x.1"));
        assertFalse(InitialSetupNetworkIpValidator.validateMask("255.255.255.1"));
    }

    @Test
    public void volumeCapacityFollowsTheLevelAndTheCheckedDisks() {
        // Replaces the shared static disk list that the calculator reads, so each test sets the
        // disks it needs.
        InitialConfig.disk_list = new ArrayList<Item_Disk>();
        for (String bytes : new String[] {"4000787030016", "2000398934016", "4000787030016", "3000592982016"}) {
            Item_Disk disk = new Item_Disk();
            disk.setCapacityByte(bytes);
            disk.setChecked(true);
            InitialConfig.disk_list.add(disk);
        }
        // Every disk loses the calculator's reserve; smallest is the 2000398934016-byte disk after
        // its reserve and bounds the striped levels.
        long reserve = InitialVolumeCapacityCalculator.reserve, smallest = 2000398934016L - reserve;
        // JBOD sums all four disks: 4000787030016 + 2000398934016 + 4000787030016 + 3000592982016
        // = 13002565976064 bytes, less four reserves.
        assertEquals(13002565976064L - 4 * reserve, InitialVolumeCapacityCalculator.getVolumeCapacity(RAIDMode.JBOD));
        assertEquals(3 * smallest, InitialVolumeCapacityCalculator.getVolumeCapacity(RAIDMode.RAID5));
        assertEquals(2 * smallest, InitialVolumeCapacityCalculator.getVolumeCapacity(RAIDMode.RAID10));
        // SINGLE with four checked disks gives 0; after one disk is unchecked, RAID10 over the
        // remaining three gives 0 too.
        assertEquals(0, InitialVolumeCapacityCalculator.getVolumeCapacity(RAIDMode.SINGLE));
        InitialConfig.disk_list.get(3).setChecked(false);
        assertEquals(0, InitialVolumeCapacityCalculator.getVolumeCapacity(RAIDMode.RAID10));
    }

    @Test
    public void timeZoneIsTheFirstOfTheOffsetOfTheDevice() {
        TimeZone device = TimeZone.getDefault();
        String[][] zones = {{"America/Bogota", "Bogota"}, {"America/Sao_Paulo", "Fortaleza"}, {"UTC", "Casablanca"},
                {"Asia/Tokyo", "Tokyo"}, {"Asia/Taipei", "Taipei"}};
        try {
            for (String[] zone : zones) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
                // Cleared so that each round checks the value setTimeZone derives, not the one
                // left by the previous zone.
                InitialConfig.timezone = null;
                InitialSetupTime.setTimeZone();
                // The expected name is also the failure message; for example, a device in UTC must
                // map to "Casablanca".
                assertEquals(zone[0], zone[1], InitialConfig.timezone);
            }
        } finally {
            // Restores the device's zone even when an assert fails, so later tests see the
            // original default.
            TimeZone.setDefault(device);
        }
    }
}
