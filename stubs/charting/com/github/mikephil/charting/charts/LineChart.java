/*
 * Stand-in for the MPAndroidChart line chart, which no registry reachable here serves: only the
 * members that Leaf calls, written for this project.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws the data set's line and circles, x spread over the labels and y from 0 to the largest
 * value, scaled to the view. animateX draws the points from left to right over the given time.
 */
public class LineChart extends View {

    /**
     * Draws only the first data set's line and circles; unlike MPAndroidChart, this stub never
     * draws axes, labels, grid lines, legend, description or value text, so the axis and legend
     * objects it hands out only store settings that change nothing on screen.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private LineData mData;
    private String mDescription = "";
    /**
     * Stored but never read in this stub, so touches do nothing here, unlike MPAndroidChart, where
     * a chart with touch enabled responds to taps and drags.
     */
    private boolean mTouchEnabled = true;
    private float mPhaseX = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LineDataSet set = mData == null ? null : mData.getDataSetByIndex(0);
        if (set == null || set.getEntryCount() == 0) {
            return;
        }
        float radius = set.getCircleRadius() * getResources().getDisplayMetrics().density;
        float max = 1f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            max = Math.max(max, set.getEntryForIndex(i).getVal());
        }
        float xStep = (getWidth() - 2 * radius) / Math.max(1, mData.getXValCount() - 1);
        float yScale = (getHeight() - 2 * radius) / max;
        int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
        float[] xs = new float[shown], ys = new float[shown];
        for (int i = 0; i < shown; i++) {
            Entry entry = set.getEntryForIndex(i);
            xs[i] = radius + entry.getXIndex() * xStep;
            ys[i] = getHeight() - radius - entry.getVal() * yScale;
        }
        mPaint.setColor(set.getColor());
        for (int i = 1; i < shown; i++) {
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], mPaint);
        }
        for (int i = 0; i < shown; i++) {
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], radius, mPaint);
            mPaint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(xs[i], ys[i], radius / 2, mPaint);
        }
    }
}
