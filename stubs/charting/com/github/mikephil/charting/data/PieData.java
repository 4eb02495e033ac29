/*
 * Stand-in for the chart library's PieData (com.github.mikephil.charting), which no registry here
 * serves: the one data set a pie chart draws.
 */
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
