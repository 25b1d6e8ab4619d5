/*
 * Stand-in for com.github.mikephil.charting.data.PieDataSet of the MPAndroidChart 1.x API, which
 * no registry here serves. Own code with only the members the app uses.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/** The slices of a pie and their colours; slice i takes colour i, repeating when colours run out. */
public class PieDataSet {
    private final ArrayList<Entry> entries;
    private final String label;
    /** Gap between slices in degrees. */
    private float sliceSpace;
    private ArrayList<Integer> colors = new ArrayList<Integer>();

    public PieDataSet(ArrayList<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(51, 181, 229));
    }

    /** Kept between 0 and 45 degrees. */
    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, Math.min(45f, degrees));
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    // read by the chart view
    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
