/*
 * Sorts disk temperature items by volume name with AlphanumComparator. Runs of digits must compare
 * as numbers: Disk 2 comes before Disk 10, and the bare Disk comes first.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import as.arc.aicontrol.fun.sysinfo.TemperatureActivity.DiskTemperatureItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AlphanumComparatorTest {

    @Test
    public void disksSortByTheirNumbers() {
        List<DiskTemperatureItem> disks = new ArrayList<>();
        // Disk 02x checks that a leading zero and a trailing letter place it after Disk 2 and
        // before Disk 10.
        for (String name : new String[] {"Disk 10", "Disk 2", "Disk 1", "Disk 02x", "Disk 11", "Disk"}) {
            DiskTemperatureItem d = new DiskTemperatureItem();
            d.setVolume(name);
            disks.add(d);
        }
        disks.sort(new AlphanumComparator());
        List<String> names = new ArrayList<>();
        for (DiskTemperatureItem d : disks) names.add(d.getVolume());
        assertEquals(List.of("Disk", "Disk 1", "Disk 2", "Disk 02x", "Disk 10", "Disk 11"), names);
    }
}
