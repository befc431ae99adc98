// Stand-in for MPAndroidChart's YAxis, with only the members this app calls.
// It keeps the values it is given and draws nothing.
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private float axisMaximum;
    private float axisMinimum;

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }
}
