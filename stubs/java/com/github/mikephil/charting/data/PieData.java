/*
 * Stand-in for com.github.mikephil.charting.data.PieData of the MPAndroidChart 1.x API, which no
 * registry here serves. Own code with only the members the app uses.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** What a PieChart shows: one label per slice and the slices. */
public class PieData {
    private final ArrayList<String> xVals;
    private final PieDataSet dataSet;

    public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
