package as.arc.aicontrol.item;

import android.graphics.drawable.Drawable;

/**
 * A row of a pop-up menu (utils.PopWindow): its text and icon.
 */
public class Item_PopWindow {
	private String text;
	private Drawable icon;

	public Item_PopWindow(String text, Drawable icon) {
		this.text = text;
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public Drawable getIcon() {
		return icon;
	}
}
