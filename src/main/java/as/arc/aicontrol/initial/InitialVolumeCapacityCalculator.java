/*
 * Works out a volume's usable size in bytes for a named storage level from the disks marked as
 * checked in InitialConfig.disk_list. getVolumeCapacity turns the name into a level code, and
 * getVolCapacity sends it to one of three sizers. getBaseSize takes the smallest checked disk,
 * getMaxSize adds up all checked disks, and getRaidSize multiplies the base size by a disk count
 * that depends on the level. Every path rereads the disk list, so the result follows the checked
 * flags at the time of the call.
 */
package as.arc.aicontrol.initial;

public class InitialVolumeCapacityCalculator {

	// pool level
	private static final int single = 0;
	private static final int JBOD = 1;
	private static final int RAID0 = 2;
	private static final int RAID1 = 3;
	private static final int RAID5 = 4;
	private static final int RAID6 = 5;
	private static final int RAID10 = 6;
	/**
	 * Bytes taken off each checked disk's capacity before any level arithmetic.
	 */
	static long reserve = 4429185024L;
	
	/*
	 * caculate volumes capacity, return capacity in Byte
	 * uint is byte, the return value is byte.
	 */
	public static long getVolumeCapacity(String level) {
		
		// Matching ignores case but needs the exact spacing, so "RAID5" or any unknown name falls
		// through to the single-disk rule.
		int _level = single;
		if(level.equalsIgnoreCase("Single")) 
			_level = single;
		if(level.equalsIgnoreCase("JBOD")) 
			_level = JBOD;
		if(level.equalsIgnoreCase("RAID 0")) 
			_level = RAID0;
		if(level.equalsIgnoreCase("RAID 1")) 
			_level = RAID1;
		if(level.equalsIgnoreCase("RAID 5")) 
			_level = RAID5;
		if(level.equalsIgnoreCase("RAID 6")) 
			_level = RAID6;
		if(level.equalsIgnoreCase("RAID 10")) 
			_level = RAID10;		
		return getVolCapacity(_level);
	}
	
	private static long getVolCapacity(int level) {
		long result = 0;
		switch(level) {
		case single:
			result = getBaseSize(level);
			break;
		case JBOD:
			result = getMaxSize();
			break;
		case RAID0:
			result = getMaxSize();
			break;
		case RAID1:
			result = getBaseSize(level);
			break;
		case RAID5:
			result = getRaidSize(level);
			break;
		case RAID6:
			result = getRaidSize(level);
			break;
		case RAID10:
			result = getRaidSize(level);
			break;
		default: 
			result = getBaseSize(level);
		}
		return result;
	}
	
	private static long getBaseSize(int level) {
		long result = 0;
		int count = 0;
		long min = 0;
		for(int i=0; i<InitialConfig.disk_list.size(); i++) {
			Item_Disk disk_item = InitialConfig.disk_list.get(i);
			if(disk_item.getChecked()) {
				count++;
				// Capacity arrives as a decimal string, and a non-numeric value throws
				// NumberFormatException.
				long mDiskCapacity = Long.parseLong(disk_item.getCapacityByte());		
				// Zero marks min as not yet set, so the first checked disk seeds it.
				if(min == 0)
					min = mDiskCapacity;
				if(min > mDiskCapacity)
					min = mDiskCapacity; 
			}
		}
		
		// Single gives a size only when exactly one disk is checked and returns 0 otherwise. Other
		// levels take the smallest checked disk minus reserve, RAID 1 only when at least two disks are checked.
		if(level == single) {
			if(count == 1)
				 result = (min - reserve);
		} else if(level != RAID1 || count >= 2) {
			result = (min - reserve);
		}
		
		return result;
	}
	
	private static long getMaxSize() {
		long max = 0;
		for(int i=0; i<InitialConfig.disk_list.size(); i++) {
			Item_Disk disk_item = InitialConfig.disk_list.get(i);
			if(disk_item.getChecked()) {
				// Each disk loses its own reserve, so disks of A and B bytes give A + B -
				// 2*reserve.
				max = max + (Long.parseLong(disk_item.getCapacityByte()) - reserve);	
			}
		}
		return max;
	}
	
	private static long getRaidSize(int level) {
		long result = 0;
		// Uses the smallest checked disk, so larger disks add only their share up to that size.
		long base_size = getBaseSize(level);
		int count = 0;
		for(int i=0; i<InitialConfig.disk_list.size(); i++) {
			if(InitialConfig.disk_list.get(i).getChecked())
				count++;
		}
		
		switch(level) {
		case RAID5:
			// With 4 checked disks and base size B, RAID 5 gives 3B, RAID 6 gives 2B and RAID 10
			// gives 2B, while too few disks give 0.
			result = (count<3)?0:((count-1) * base_size); 
			break;
		case RAID6:
			result = (count<4)?0:(base_size * (count-2));
			break;
		case RAID10:
			// RAID 10 needs an even count of at least four, so 5 disks give 0.
			result = (count%2==0 && count>=4)?(base_size * (count/2)):0;
			break;
		default: break;
		}
		
		return result;
	}
}
