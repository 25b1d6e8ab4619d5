/*
 * Stand-in for com.github.mikephil.charting.utils.Legend of the MPAndroidChart 1.x API, which no
 * registry here serves. Own code with only the members the app uses.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

/** Where and how a chart lists its labels with their colours. Spaces are in dp. */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART, RIGHT_OF_CHART
    }

    private LegendPosition position = LegendPosition.BELOW_CHART;
    private int textColor = Color.BLACK;
    private Typeface typeface;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 5f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public int getTextColor() {
        return textColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
