package as.arc.aicontrol.adapter.monitor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for a chart legend that is as tall as all its rows, so it can sit inside a
 * ScrollView without scrolling on its own.
 */
public class LegendListviewCustom extends ListView {

	public LegendListviewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height lets the list measure every row.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
