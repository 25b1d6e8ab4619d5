package as.arc.aicontrol.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a string map inside an Intent or Bundle extra.
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
