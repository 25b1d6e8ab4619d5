/*
 * Stand-in for com.github.mikephil.charting.charts.PieChart of the MPAndroidChart 1.x API, which
 * no registry here serves. Own code with only the members the app uses: a View that draws one arc
 * per entry in the data set's colours, with an optional hole, centre text and legend.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Slices start at the rotation angle (0 = 3 o'clock) and run clockwise, each sized by its share of
 * the sum of all values. A tap on a slice highlights it (pushed out a little), names it in the
 * centre and tells the listener; a drag turns the pie while rotation is enabled. animateXY grows
 * the sweep and the radius from nothing; spin turns the pie between two angles.
 */
public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int holeColor = Color.WHITE;
    private Typeface valueTypeface;
    private Typeface centerTextTypeface;
    /** Percent of the radius. */
    private float holeRadius = 50f;
    private String description = "";
    private float rotationAngle;
    private boolean drawYValues = true;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean drawXValues = true;
    private boolean rotationEnabled = true;
    private OnChartValueSelectedListener listener;
    private int highlighted = -1;

    /** Animation phases: share of the full sweep and of the full radius drawn. */
    private float phaseX = 1f;
    private float phaseY = 1f;

    private float touchStartAngle;
    private float touchStartRotation;
    private boolean dragged;

    /**
     * Only a constructor taking attributes is given here, so this stub can be built only with an
     * AttributeSet, unlike the library's PieChart, which can also be built from a Context alone.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = Math.max(0f, Math.min(100f, percent));
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** In degrees, 0 at 3 o'clock, growing clockwise. */
    public void setRotationAngle(float angle) {
        rotationAngle = ((angle % 360) + 360) % 360;
        invalidate();
    }

    /** Writes each slice's share in percent on it. */
    public void setDrawYValues(boolean draw) {
        drawYValues = draw;
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Writes each slice's label on it. */
    public void setDrawXValues(boolean draw) {
        drawXValues = draw;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /** Highlights the slice at the first of these indices; null or empty clears the highlight. */
    public void highlightValues(int[] indices) {
        highlighted = indices == null || indices.length == 0 ? -1 : indices[0];
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animate(durationMillisX, true);
        animate(durationMillisY, false);
    }

    private void animate(int duration, final boolean sweep) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (sweep) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    /** Turns the pie from one rotation angle to another over the given time. */
    public void spin(int durationMillis, float fromAngle, float toAngle) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotationAngle((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public Legend getLegend() {
        return legend;
    }

    private float sp(float size) {
        return size * getResources().getDisplayMetrics().scaledDensity;
    }

    private float sum() {
        float sum = 0;
        for (Entry e : data.getDataSet().getEntries()) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }

    private String label(int index) {
        ArrayList<String> xVals = data.getXVals();
        return xVals != null && index < xVals.size() ? xVals.get(index) : "";
    }

    private String percent(float value, float sum) {
        return String.format(Locale.getDefault(), "%.1f %%", sum == 0 ? 0 : value / sum * 100);
    }

    /** Width of the legend at the right, 0 when it goes below the pie. */
    private float legendWidth() {
        if (legend.getPosition() != Legend.LegendPosition.RIGHT_OF_CHART) {
            return 0;
        }
        paint.setTextSize(sp(11));
        paint.setTypeface(legend.getTypeface());
        float widest = 0;
        for (int i = 0; i < data.getDataSet().getEntries().size(); i++) {
            widest = Math.max(widest, paint.measureText(label(i)));
        }
        return Math.min(getWidth() / 2f, widest + paint.getTextSize() + legend.getXEntrySpace() * density * 2);
    }

    private float legendHeight() {
        if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            return 0;
        }
        paint.setTextSize(sp(11));
        return paint.getFontSpacing() + legend.getYEntrySpace() * density;
    }

    /** The square the full-size pie fits in. */
    private RectF pieBounds() {
        float pad = 8 * density;
        float width = getWidth() - legendWidth() - 2 * pad;
        float height = getHeight() - legendHeight() - 2 * pad;
        float size = Math.max(0, Math.min(width, height));
        float left = pad + (width - size) / 2;
        float top = pad + (height - size) / 2;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null || getWidth() == 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        ArrayList<Entry> entries = set.getEntries();
        float sum = sum();
        RectF bounds = pieBounds();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float radius = bounds.width() / 2 * phaseY;
        float shift = 6 * density;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum == 0 ? 0 : Math.abs(entries.get(i).getVal()) / sum * 360f * phaseX;
            float space = Math.min(set.getSliceSpace(), sweep / 2);
            float middle = (float) Math.toRadians(angle + sweep / 2);
            float dx = i == highlighted ? (float) Math.cos(middle) * shift : 0;
            float dy = i == highlighted ? (float) Math.sin(middle) * shift : 0;
            RectF oval = new RectF(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + space / 2, sweep - space, true, paint);
            angle += sweep;
        }

        float hole = drawHole ? radius * holeRadius / 100f : 0;
        if (hole > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }

        // slice texts half way between the hole and the rim
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp(10));
        paint.setTypeface(valueTypeface);
        paint.setColor(Color.WHITE);
        angle = rotationAngle;
        for (int i = 0; i < entries.size() && (drawXValues || drawYValues); i++) {
            float sweep = sum == 0 ? 0 : Math.abs(entries.get(i).getVal()) / sum * 360f * phaseX;
            double middle = Math.toRadians(angle + sweep / 2);
            float r = (hole + radius) / 2;
            float x = cx + (float) Math.cos(middle) * r;
            float y = cy + (float) Math.sin(middle) * r;
            if (drawXValues) {
                canvas.drawText(label(i), x, y, paint);
                y += paint.getFontSpacing();
            }
            if (drawYValues) {
                canvas.drawText(percent(Math.abs(entries.get(i).getVal()), sum), x, y, paint);
            }
            angle += sweep;
        }

        if (drawCenterText && hole > 0) {
            paint.setTypeface(centerTextTypeface);
            paint.setTextSize(sp(12));
            paint.setColor(Color.DKGRAY);
            if (highlighted >= 0 && highlighted < entries.size()) {
                canvas.drawText(label(highlighted), cx, cy, paint);
                canvas.drawText(percent(Math.abs(entries.get(highlighted).getVal()), sum), cx,
                        cy + paint.getFontSpacing(), paint);
            } else {
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", sum), cx,
                        cy + paint.getTextSize() / 3, paint);
            }
        }

        drawLegend(canvas, bounds);
        if (description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(sp(10));
            paint.setTypeface(valueTypeface);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(description, getWidth() - 6 * density, getHeight() - 6 * density, paint);
        }
    }

    /** One coloured square and label per slice, right of the pie or in a row below it. */
    private void drawLegend(Canvas canvas, RectF bounds) {
        PieDataSet set = data.getDataSet();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(sp(11));
        paint.setTypeface(legend.getTypeface());
        float box = paint.getTextSize() * 0.8f;
        float xSpace = legend.getXEntrySpace() * density;
        float ySpace = legend.getYEntrySpace() * density;
        boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float x = right ? bounds.right + xSpace * 2 : bounds.left;
        float y = right ? bounds.top + paint.getTextSize() : getHeight() - ySpace;
        for (int i = 0; i < set.getEntries().size(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y - box, x + box, y, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label(i), x + box + xSpace / 2, y, paint);
            if (right) {
                y += paint.getFontSpacing() + ySpace;
            } else {
                x += box + xSpace / 2 + paint.measureText(label(i)) + xSpace;
            }
        }
    }

    /** Angle of a point around the pie's centre, in the chart's degrees. */
    private float angleOf(float x, float y) {
        RectF bounds = pieBounds();
        double degrees = Math.toDegrees(Math.atan2(y - bounds.centerY(), x - bounds.centerX()));
        return (float) ((degrees + 360) % 360);
    }

    /** The slice under a point, or -1. */
    private int sliceAt(float x, float y) {
        RectF bounds = pieBounds();
        double distance = Math.hypot(x - bounds.centerX(), y - bounds.centerY());
        float radius = bounds.width() / 2;
        float hole = drawHole ? radius * holeRadius / 100f : 0;
        float sum = sum();
        if (distance > radius || distance < hole || sum == 0) {
            return -1;
        }
        float angle = ((angleOf(x, y) - rotationAngle) % 360 + 360) % 360;
        ArrayList<Entry> entries = data.getDataSet().getEntries();
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getVal()) / sum * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSet() == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = angleOf(event.getX(), event.getY());
                touchStartRotation = rotationAngle;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled) {
                    float turn = angleOf(event.getX(), event.getY()) - touchStartAngle;
                    dragged = dragged || Math.abs(turn) > 2;
                    setRotationAngle(touchStartRotation + turn);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    int slice = sliceAt(event.getX(), event.getY());
                    highlighted = slice == highlighted ? -1 : slice;
                    invalidate();
                    if (listener != null) {
                        if (highlighted >= 0) {
                            listener.onValueSelected(data.getDataSet().getEntries().get(highlighted), 0);
                        } else {
                            listener.onNothingSelected();
                        }
                    }
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
