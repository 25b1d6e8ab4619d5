/*
 * Stand-in for com.github.mikephil.charting.charts.LineChart of the MPAndroidChart 1.x API, which
 * no registry here serves. Own code with only the members the app uses: a View that draws the
 * data sets it is given as polylines (or smooth curves) scaled to the y range.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Entries sit at their x index, spread evenly over the width. Without a fixed y range the range
 * runs from the smallest value (or 0 with setStartAtZero) to the largest. With touch and
 * highlighting on, a tap marks the nearest x index with a line in the data set's highlight
 * colour. The stand-in never pans or zooms, so drag, scale and pinch zoom are only recorded.
 */
public class LineChart extends View {

    private LineData data;
    private final YLabels yLabels = new YLabels();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private boolean startAtZero = true;
    private boolean drawYValues = true;
    private boolean drawBorder;
    private boolean drawLegend = true;
    private boolean highlightEnabled = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private boolean drawVerticalGrid = true;
    private boolean drawXLabels = true;
    private boolean drawYLabels = true;
    private String description = "";
    private String unit = "";
    private Typeface valueTypeface;
    private boolean yRangeFixed;
    private float yMin;
    private float yMax;
    private int highlightedX = -1;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawYValues(boolean draw) {
        drawYValues = draw;
    }

    public void setDrawBorder(boolean draw) {
        drawBorder = draw;
    }

    public void setDrawLegend(boolean draw) {
        drawLegend = draw;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        if (!enabled) {
            highlightedX = -1;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setDrawVerticalGrid(boolean draw) {
        drawVerticalGrid = draw;
    }

    public void setDrawXLabels(boolean draw) {
        drawXLabels = draw;
    }

    public void setDrawYLabels(boolean draw) {
        drawYLabels = draw;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** Written after every y label and value, e.g. " %". */
    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /** Fixes the y axis to min..max; values outside it are cut off at the edges. */
    public void setYRange(float min, float max, boolean invalidate) {
        yRangeFixed = true;
        yMin = Math.min(min, max);
        yMax = Math.max(min, max);
        if (invalidate) {
            invalidate();
        }
    }

    public void setData(LineData data) {
        this.data = data;
        highlightedX = -1;
        invalidate();
    }

    private float sp(float size) {
        return size * getResources().getDisplayMetrics().scaledDensity;
    }

    private String format(float value) {
        String text = value == Math.round(value)
                ? String.valueOf(Math.round(value)) : String.format(Locale.getDefault(), "%.1f", value);
        return text + unit;
    }

    private int xCount() {
        int count = data.getXVals() == null ? 0 : data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    /** The area the lines are drawn in, inside the labels, legend and description. */
    private RectF content(float[] range) {
        float pad = 6 * density;
        paint.setTextSize(sp(10));
        paint.setTypeface(yLabels.getTypeface());
        float left = pad;
        if (drawYLabels) {
            float widest = Math.max(paint.measureText(format(range[0])), paint.measureText(format(range[1])));
            left += widest + pad;
        }
        float bottom = getHeight() - pad;
        float line = paint.getFontSpacing();
        if (drawXLabels) {
            bottom -= line;
        }
        if (drawLegend || description.length() > 0) {
            bottom -= line + pad;
        }
        return new RectF(left, pad + line / 2, getWidth() - pad, Math.max(pad + line, bottom));
    }

    private float[] yRange() {
        if (yRangeFixed) {
            return new float[]{yMin, yMax};
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (startAtZero) {
            min = Math.min(0, min);
        }
        if (max <= min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart writes a no-data message in
        // the middle of the view.
        if (data == null || data.getDataSets() == null || getWidth() == 0) {
            return;
        }
        float[] range = yRange();
        RectF area = content(range);
        int count = xCount();
        float step = count > 1 ? area.width() / (count - 1) : 0;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(area, paint);
        }

        // horizontal grid lines with their y labels
        int labels = yLabels.getLabelCount();
        paint.setStrokeWidth(1);
        paint.setTextSize(sp(10));
        paint.setTypeface(yLabels.getTypeface());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < labels; i++) {
            float value = range[0] + (range[1] - range[0]) * i / (labels - 1);
            float y = area.bottom - area.height() * i / (labels - 1);
            paint.setColor(Color.rgb(210, 210, 210));
            canvas.drawLine(area.left, y, area.right, y, paint);
            if (drawYLabels) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(format(value), area.left - 4 * density, y + paint.getTextSize() / 3, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float x = area.left + step * i;
            if (drawVerticalGrid) {
                paint.setColor(Color.rgb(210, 210, 210));
                canvas.drawLine(x, area.top, x, area.bottom, paint);
            }
            if (drawXLabels && data.getXVals() != null && i < data.getXVals().size()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(data.getXVals().get(i), x, area.bottom + paint.getFontSpacing(), paint);
            }
        }

        canvas.save();
        canvas.clipRect(area);
        for (LineDataSet set : data.getDataSets()) {
            drawSet(canvas, set, area, range, step);
        }
        if (highlightedX >= 0 && highlightedX < count && !data.getDataSets().isEmpty()) {
            float x = area.left + step * highlightedX;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(data.getDataSets().get(0).getHighLightColor());
            canvas.drawLine(x, area.top, x, area.bottom, paint);
        }
        canvas.restore();

        if (drawBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(area, paint);
        }
        drawFooter(canvas);
    }

    private void drawSet(Canvas canvas, LineDataSet set, RectF area, float[] range, float step) {
        ArrayList<Entry> entries = set.getEntries();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            xs[i] = area.left + step * entries.get(i).getXIndex();
            ys[i] = area.bottom - (entries.get(i).getVal() - range[0]) / (range[1] - range[0]) * area.height();
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            if (set.isDrawCubic()) {
                // control points follow the slope through the neighbouring points
                float intensity = set.getCubicIntensity();
                int prev = Math.max(0, i - 2);
                int next = Math.min(xs.length - 1, i + 1);
                path.cubicTo(xs[i - 1] + (xs[i] - xs[prev]) * intensity, ys[i - 1] + (ys[i] - ys[prev]) * intensity,
                        xs[i] - (xs[next] - xs[i - 1]) * intensity, ys[i] - (ys[next] - ys[i - 1]) * intensity,
                        xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(path);
            fill.lineTo(xs[xs.length - 1], area.bottom);
            fill.lineTo(xs[0], area.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sp(9));
        paint.setTypeface(valueTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xs.length; i++) {
            if (set.isDrawCircles()) {
                canvas.drawCircle(xs[i], ys[i], set.getCircleSize() * density, paint);
            }
            if (drawYValues) {
                canvas.drawText(format(entries.get(i).getVal()), xs[i], ys[i] - 6 * density, paint);
            }
        }
    }

    /** Legend (each line's colour and label) at the bottom left, description at the bottom right. */
    private void drawFooter(Canvas canvas) {
        float pad = 6 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sp(10));
        // The legend and description text take the value typeface here, while MPAndroidChart draws
        // them with the legend's and the description's own paints.
        paint.setTypeface(valueTypeface);
        float baseline = getHeight() - pad;
        if (drawLegend) {
            paint.setTextAlign(Paint.Align.LEFT);
            float x = pad;
            float box = paint.getTextSize() * 0.8f;
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, baseline - box, x + box, baseline, paint);
                x += box + pad / 2;
                paint.setColor(Color.DKGRAY);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, baseline, paint);
                x += paint.measureText(label) + pad;
            }
        }
        if (description.length() > 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (highlightEnabled && event.getAction() == MotionEvent.ACTION_UP) {
            RectF area = content(yRange());
            int count = xCount();
            float step = count > 1 ? area.width() / (count - 1) : 0;
            highlightedX = step == 0 ? 0 : Math.round((event.getX() - area.left) / step);
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
