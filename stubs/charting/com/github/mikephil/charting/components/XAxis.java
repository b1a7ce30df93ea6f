/*
 * Stand-in for the MPAndroidChart line chart, which no registry reachable here serves: only the
 * members that Leaf calls, written for this project.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
