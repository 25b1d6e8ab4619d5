/*
 * Checks dotted IPv4 strings for the static setup: octet ranges, contiguous masks, and whether a
 * gateway shares the address's subnet. Gateway checking turns each address into a 32-character bit
 * string kept in static fields, and getSubnetId reads bit_masks, so validateGateway must fill it
 * first.
 */
package as.arc.aicontrol.initial;

public class InitialSetupNetworkIpValidator {
	
	static String bit_masks = "";
	static String bit_ips = "";
	static String bit_gateways = "";
	
	public static boolean isValidGateway(String ip, String mask, String gateway) {
		boolean check = false;
		
		/**
		 * check ip
		 */
		if (ip.contains(".")) {
			// Dots become commas before splitting, and exactly four parts are required, so "1.2.3"
			// fails.
			String[] ips = ip.replace(".", ",").split(",");
			if (ips.length == 4) {
				
				/**
				 * check mask
				 */
				if (mask.contains(".")) {
					String[] masks = mask.replace(".", ",").split(",");
					if (masks.length == 4) {
						
						/**
						 * check gateway
						 */
						if (gateway.contains(".")) {
							String[] gateways = gateway.replace(".", ",").split(",");
							if (gateways.length == 4) {
								check = validateGateway(ips, masks, gateways);
							}
						}
					}
				}
			}
		}
		return check;
	}
	
	public static boolean isValidIP(String ip) {
		boolean check = false;
		
		if (ip.contains(".")) {
			String[] ips = ip.replace(".", ",").split(",");
			if (ips.length == 4) {
				try {
					if (Integer.parseInt(ips[0]) > 0 && Integer.parseInt(ips[0]) <= 255 &&
								Integer.parseInt(ips[1]) >= 0 && Integer.parseInt(ips[1]) <= 255 &&
								Integer.parseInt(ips[2]) >= 0 && Integer.parseInt(ips[2]) <= 255 && 
								Integer.parseInt(ips[3]) > 0 && Integer.parseInt(ips[3]) < 255) {
						check = true;
					}
				}
				catch (NumberFormatException e) {
					// a non-numeric or empty segment is not a valid address
					check = false;
				}
			}
		}
		return check;
	}
	
	private static boolean validateGateway(String[] ips, String[] masks, String[] gateways) {
		boolean check = false;
		bit_gateways = ""; 
		bit_masks = "";
		bit_ips = ""; 
		bit_ips = buildBinaryString(ips, bit_ips);
		bit_masks = buildBinaryString(masks, bit_masks);
		bit_gateways = buildBinaryString(gateways, bit_gateways);
		// Valid when the address and the gateway keep the same bits under the mask.
		if (getSubnetId(bit_ips).equalsIgnoreCase(getSubnetId(bit_gateways))) {
			check = true;
		}
		return check;
	}
	
	public static boolean validateMask(String mask) {
		boolean check = false;
		
		if (mask.contains(".")) {
			String[] masks = mask.replace(".", ",").split(",");
			if (masks.length == 4) {
				if (!masks[0].equalsIgnoreCase("0")) {
					check = false;
					for (int i=0; i<masks.length; i++) {
						if ((i == 0 || masks[i - 1].equalsIgnoreCase("255") || masks[i].equalsIgnoreCase("0"))
								&& (masks[i].equalsIgnoreCase("255") || masks[i].equalsIgnoreCase("254")
								|| masks[i].equalsIgnoreCase("252") || masks[i].equalsIgnoreCase("248")
								|| masks[i].equalsIgnoreCase("240") || masks[i].equalsIgnoreCase("224")
								|| masks[i].equalsIgnoreCase("192") || masks[i].equalsIgnoreCase("128")
								|| masks[i].equalsIgnoreCase("0"))) {
							check = true;
						}
						else {
							check = false;
							break;
						}
					}
				}
			}
		}
		return check;
	}
	
	private static String buildBinaryString(String[] array, String bit_string) {
		for (int i=0; i<array.length; i++) {
	    // Each octet becomes 8 zero-padded bits; for example, 10 becomes "00001010".
	    String binary_segment = String.format("%8s", Integer.toBinaryString(Integer.parseInt(array[i]))).replace(' ', '0');
	    bit_string = bit_string + binary_segment;
		}
		return bit_string;
	}
	
	private static String getSubnetId(String ip) {
		String subnet_id = "";
		for (int i=0; i<bit_masks.length(); i++) {
			// '1' is 49 and '0' is 48, so the AND of the two characters is 49 only when both are
			// '1'.
			int op_and = ((int)bit_masks.charAt(i)) & ((int)ip.charAt(i));
			subnet_id = subnet_id + String.valueOf((op_and == 49) ? 1:0);
		}
		// Cut after the mask's last 1 and pad back to 32 bits with zeros; a mask with no 1 gives
		// 32 zeros.
		subnet_id = subnet_id.substring(0, bit_masks.lastIndexOf("1") + 1);
		for (int i=0; i<32 - bit_masks.lastIndexOf("1") - 1; i++) {
			subnet_id = subnet_id + "0";
		}	
		return subnet_id;
	}
	
}
