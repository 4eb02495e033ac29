/*
 * Stand-in for the chart library's PieChart (com.github.mikephil.charting), which no registry here
 * serves. It has only the members GameDetailFragment calls and draws a real pie: the slices in the
 * data set's colours, the hole with the centre text, the legend right of the chart and the
 * description, if any, in the bottom right corner.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Extends View directly, whereas the library's PieChart comes through its chart base classes, so
 * none of their other members exist here.
 */
public class PieChart extends View {
    private static final float HOLE_RATIO = 0.5f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private final RectF mCircleBox = new RectF();
    private PieData mData;
    private boolean mDrawSliceText = true;
    private boolean mDrawHole = true;
    private CharSequence mCenterText;
    private Typeface mCenterTextTypeface;
    private float mCenterTextSize = 12f;
    private String mDescription;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    /** The size in dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** The square the pie is drawn in, in pixels; set once the view has a size. */
    public RectF getCircleBox() {
        return mCircleBox;
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pie takes a square at the left; the legend, right of the chart's centre, the rest.
        float margin = dpToPx(8f);
        float diameter = Math.max(0f, Math.min(h, w / 2f) - 2 * margin);
        float top = (h - diameter) / 2f;
        mCircleBox.set(margin, top, margin + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing at all. The library's chart draws its no-data text
        // instead.
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }

        float radius = mCircleBox.width() / 2f;
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTypeface(mLegend.getTypeface());
        mPaint.setTextSize(dpToPx(mLegend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);

        float angle = 270f;
        for (int i = 0; i < entries.size() && total > 0f; i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getValue() / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mCircleBox, angle, sweep, true, mPaint);

            String text = (mDrawSliceText ? entry.getLabel() + " " : "")
                    + (set.isDrawValuesEnabled() ? String.valueOf(entry.getValue()) : "");
            if (!text.trim().isEmpty()) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float textRadius = radius * (1f + HOLE_RATIO) / 2f;
                mPaint.setColor(Color.WHITE);
                canvas.drawText(text.trim(), cx + (float) Math.cos(middle) * textRadius,
                        cy + (float) Math.sin(middle) * textRadius, mPaint);
            }
            angle += sweep;
        }

        // Only the hole is drawn here. By default the library also draws a translucent circle just
        // outside the hole.
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * HOLE_RATIO, mPaint);
        }

        if (mCenterText != null) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTypeface(mCenterTextTypeface);
            mPaint.setTextSize(dpToPx(mCenterTextSize));
            canvas.drawText(mCenterText.toString(), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
        }

        drawLegend(canvas, set);

        if (mDescription != null) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dpToPx(4f), getHeight() - dpToPx(4f), mPaint);
        }
    }

    /** A colour square and the label for each slice, one under another, centred on the pie. */
    private void drawLegend(Canvas canvas, PieDataSet set) {
        List<PieEntry> entries = set.getEntries();
        mPaint.setTypeface(mLegend.getTypeface());
        mPaint.setTextSize(dpToPx(mLegend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        float square = mPaint.getTextSize();
        float lineHeight = square * 1.6f;
        float left = mCircleBox.right + dpToPx(16f);
        float top = mCircleBox.centerY() - lineHeight * entries.size() / 2f;
        for (int i = 0; i < entries.size(); i++) {
            float y = top + i * lineHeight;
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(left, y, left + square, y + square, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(entries.get(i).getLabel(), left + square * 1.5f,
                    y + square - mPaint.descent() / 2f, mPaint);
        }
    }
}
