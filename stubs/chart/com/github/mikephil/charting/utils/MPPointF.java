// Stand-in for MPAndroidChart's MPPointF, with only the members this app calls.
// It keeps its two values and draws nothing.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public final float x;
    public final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
