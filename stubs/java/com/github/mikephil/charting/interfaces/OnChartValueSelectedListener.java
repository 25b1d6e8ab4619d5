/*
 * Stand-in for com.github.mikephil.charting.interfaces.OnChartValueSelectedListener of the
 * MPAndroidChart 1.x API, which no registry here serves. Own code with only the members the app
 * uses.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

/** Told when a tap on a chart selects a value, or selects nothing. */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
