/*
 * Stand-in for the MPAndroidChart line chart, which no registry reachable here serves: only the
 * members that Leaf calls, written for this project.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the line drawn over them. */
public class LineData {

    private final List<String> mXVals;
    private final LineDataSet mDataSet;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index == 0 ? mDataSet : null;
    }
}
