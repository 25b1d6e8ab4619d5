/*
 * Stand-in for com.github.mikephil.charting.data.LineData of the MPAndroidChart 1.x API, which no
 * registry here serves. Own code with only the members the app uses.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** What a LineChart shows: the x labels and the lines drawn over them. */
public class LineData {
    private final ArrayList<String> xVals;
    private final ArrayList<LineDataSet> dataSets;

    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public ArrayList<LineDataSet> getDataSets() {
        return dataSets;
    }
}
