package as.arc.aicontrol.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A round badge with a count, drawn in the top right corner of its bounds (a layer of a tile's
 * icon). Nothing is drawn for a count of 0.
 */
public class BadgeDrawable extends Drawable {
	private Paint badgePaint;
	private Paint textPaint;
	private Rect textBounds = new Rect();
	private String count = "";
	private boolean willDraw = false;

	/**
	 * @param textColor colour resource of the count
	 * @param badgeColor colour resource of the circle
	 * @param textSize dimension resource of the count's size
	 */
	public BadgeDrawable(Context context, int textColor, int badgeColor, int textSize) {
		badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		badgePaint.setColor(context.getResources().getColor(badgeColor));
		badgePaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(context.getResources().getColor(textColor));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(context.getResources().getDimension(textSize));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Sets the count shown; more than 99 shows as "99+". */
	public void setCount(int count) {
		this.count = count > 99 ? "99+" : Integer.toString(count);
		willDraw = count > 0;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!willDraw) {
			return;
		}
		Rect bounds = getBounds();
		float width = bounds.right - bounds.left;
		float height = bounds.bottom - bounds.top;
		// the circle's diameter is half the smaller side of the icon
		float radius = Math.min(width, height) / 4f;
		float centerX = bounds.right - radius;
		float centerY = bounds.top + radius;
		canvas.drawCircle(centerX, centerY, radius, badgePaint);

		textPaint.getTextBounds(count, 0, count.length(), textBounds);
		canvas.drawText(count, centerX, centerY + (textBounds.bottom - textBounds.top) / 2f, textPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		badgePaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		badgePaint.setColorFilter(cf);
		textPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
