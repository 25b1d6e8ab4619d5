package widgets.slidingmenu.lib;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A menu view that slides in beside the content (see app.SlidingActivityBase).
 */
public class SlidingMenu extends RelativeLayout {
	public SlidingMenu(Context context) {
		super(context);
	}
}
