/*
 * Holds fixed text labels for storage layouts as public string constants, with a space between
 * "RAID" and the level number.
 */
package as.arc.aicontrol.utils;

public class RAIDMode {
	public final static String JBOD = "JBOD";
	public final static String RAID10 = "RAID 10";
	public final static String RAID0 = "RAID 0";
	public final static String RAID1 = "RAID 1";
	public final static String RAID5 = "RAID 5";
	public final static String RAID6 = "RAID 6";
	public final static String SINGLE = "Single";
}
