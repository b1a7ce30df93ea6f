/*
 * Stand-in for the MPAndroidChart line chart, which no registry reachable here serves: only the
 * members that Leaf calls, written for this project.
 */
package com.github.mikephil.charting.data;

/** One point: its value and the index of its x label. */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
