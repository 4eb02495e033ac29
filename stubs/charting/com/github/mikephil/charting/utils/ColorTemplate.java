/*
 * Stand-in for the chart library's ColorTemplate (com.github.mikephil.charting), which no registry
 * here serves; it holds only the colour set that GameDetailFragment uses.
 */
package com.github.mikephil.charting.utils;

/**
 * Colours here differ from the library's.
 */
public class ColorTemplate {
    /** Five clearly different, saturated colours for slices side by side. */
    public static final int[] COLORFUL_COLORS = {
            0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA
    };
}
