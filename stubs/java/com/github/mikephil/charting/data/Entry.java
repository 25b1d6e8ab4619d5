/*
 * Stand-in for com.github.mikephil.charting.data.Entry of the MPAndroidChart 1.x API, which no
 * registry here serves. Own code with only the members the app uses.
 */
package com.github.mikephil.charting.data;

/** One value of a chart and the x position (index into the chart's x labels) it belongs to. */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
