package helpers;

import as.arc.aicontrol.fun.sysinfo.TemperatureActivity.DiskTemperatureItem;

import java.util.Comparator;

/**
 * Orders disk rows by their labels in natural order: runs of digits compare as numbers, so
 * "Disk 2" comes before "Disk 10".
 */
public class AlphanumComparator implements Comparator<DiskTemperatureItem> {

	@Override
	public int compare(DiskTemperatureItem o1, DiskTemperatureItem o2) {
		String s1 = o1.getVolume(), s2 = o2.getVolume();
		int i1 = 0, i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String chunk1 = chunk(s1, i1), chunk2 = chunk(s2, i2);
			i1 += chunk1.length();
			i2 += chunk2.length();
			int result;
			if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
				String n1 = chunk1.replaceFirst("^0+(?=.)", ""), n2 = chunk2.replaceFirst("^0+(?=.)", "");
				result = n1.length() != n2.length() ? n1.length() - n2.length() : n1.compareTo(n2);
			} else {
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
		}
		return (s1.length() - i1) - (s2.length() - i2);
	}

	/** The run of digits or of other characters that starts at index. */
	private static String chunk(String s, int index) {
		boolean digits = Character.isDigit(s.charAt(index));
		int end = index + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return s.substring(index, end);
	}
}
