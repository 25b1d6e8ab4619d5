/*
 * Stand-in for com.github.mikephil.charting.data.LineDataSet of the MPAndroidChart 1.x API, which
 * no registry here serves. Own code with only the members the app uses.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/** The values of one line and how LineChart draws it. */
public class LineDataSet {
    private final ArrayList<Entry> entries;
    private final String label;
    private boolean drawCubic;
    private float cubicIntensity = 0.2f;
    private boolean drawFilled;
    private boolean drawCircles = true;
    /** In dp. */
    private float lineWidth = 1f;
    /** Circle radius in dp. */
    private float circleSize = 3f;
    private int highLightColor = Color.BLACK;
    private int color = Color.rgb(51, 181, 229);

    public LineDataSet(ArrayList<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    /** Kept between 0.05 and 1: how far the curve's control points reach towards the neighbours. */
    public void setCubicIntensity(float intensity) {
        cubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // read by the chart views
    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDrawCubic() {
        return drawCubic;
    }

    public float getCubicIntensity() {
        return cubicIntensity;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public boolean isDrawCircles() {
        return drawCircles;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public int getColor() {
        return color;
    }
}
