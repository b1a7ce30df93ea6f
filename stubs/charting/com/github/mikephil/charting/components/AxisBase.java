/*
 * Stand-in for the MPAndroidChart line chart, which no registry reachable here serves: only the
 * members that Leaf calls, written for this project.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {

    protected boolean mDrawLabels = true;

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }
}
