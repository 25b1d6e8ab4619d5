package as.arc.aicontrol.initial;

/**
 * One network port reported by query-info ("laninfo"). Names run "Lan1", "Lan2", ...; the number
 * is the index the setup request uses for the port's fields.
 */
public class Item_Lan {

	public String name;
	public String linked;
	public String speed;
	public String ip;
	public String mask;
	public String gateway;
	public String dns1;
	public String dns2;

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public String getMask() {
		return mask;
	}

	public String getGateway() {
		return gateway;
	}
}
