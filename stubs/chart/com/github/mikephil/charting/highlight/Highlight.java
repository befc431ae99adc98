// Stand-in for MPAndroidChart's Highlight, with only the members this app calls.
// It keeps the axis of the selected set and draws nothing.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

public class Highlight {

    private final YAxis.AxisDependency axis;

    public Highlight(YAxis.AxisDependency axis) {
        this.axis = axis;
    }

    public YAxis.AxisDependency getAxis() {
        return axis;
    }
}
