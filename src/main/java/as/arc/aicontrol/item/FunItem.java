package as.arc.aicontrol.item;

import as.arc.aicontrol.utils.Define;

/**
 * A tile of the dashboard: its icon, name and the screen or companion app it opens (type; pkg
 * and version for an app of the NAS), and whether that app is enabled.
 */
public class FunItem {
	private int image;
	private String name;
	private Define.activityType type;
	private String pkg;
	private String version;
	private boolean enable;

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Define.activityType getType() {
		return type;
	}

	public void setType(Define.activityType type) {
		this.type = type;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
