/*
 * Stand-in for com.github.mikephil.charting.utils.YLabels of the MPAndroidChart 1.x API, which no
 * registry here serves. Own code with only the members the app uses.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

/** How a LineChart writes its y axis labels. */
public class YLabels {
    private Typeface typeface;
    private int labelCount = 6;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Kept between 2 and 25. */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
