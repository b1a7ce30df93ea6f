/*
 * Stand-in for the MPAndroidChart line chart, which no registry reachable here serves: only the
 * members that Leaf calls, written for this project.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** The points of one line, with its colours and circle size (in dp). */
public class LineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private boolean mDrawValues = true;
    private float mCircleRadius = 8f;
    private int mColor = Color.rgb(140, 234, 255);
    private int mCircleColor = mColor;
    private int mCircleHoleColor = Color.WHITE;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleHoleColor = color;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public int getColor() {
        return mColor;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }
}
