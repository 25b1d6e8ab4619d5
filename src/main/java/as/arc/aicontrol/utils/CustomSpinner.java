package as.arc.aicontrol.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The Spinner the quota rows put in their layouts.
 */
public class CustomSpinner extends Spinner {
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
