/*
 * Stand-in for the chart library's PieDataSet (com.github.mikephil.charting), which no registry
 * here serves: the slices, their colours and whether each slice's value is drawn on it.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> mEntries;
    private final String mLabel;
    /**
     * One grey default; the library defaults to light blue.
     */
    private int[] mColors = { 0xFF808080 };
    private boolean mDrawValues = true;

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    /** Colours repeat when there are more slices than colours. */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
