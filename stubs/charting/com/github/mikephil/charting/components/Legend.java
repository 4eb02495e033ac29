/*
 * Stand-in for the chart library's Legend (com.github.mikephil.charting), which no registry here
 * serves: where the legend goes and how its text looks; PieChart draws it.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER
    }

    private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART_CENTER;
    private Typeface mTypeface;
    private float mTextSize = 10f;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    /** The size in dp. */
    public void setTextSize(float size) {
        // Unclamped dp here; the library clamps to 6–24, stores pixels.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
