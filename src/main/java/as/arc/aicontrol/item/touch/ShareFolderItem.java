package as.arc.aicontrol.item.touch;

/**
 * A folder of the NAS offered as a one-touch backup folder: its name, its path on the NAS
 * ("/Public/Photos") and whether it is the one picked.
 */
public class ShareFolderItem {
	private String text;
	private String phy_path;
	private boolean selected;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPhy_path() {
		return phy_path;
	}

	public void setPhy_path(String phy_path) {
		this.phy_path = phy_path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
