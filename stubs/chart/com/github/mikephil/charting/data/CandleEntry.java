// Stand-in for MPAndroidChart's CandleEntry, with only the members this app calls (none: the
// app only checks for and casts to this type). It keeps its values and draws nothing.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    public CandleEntry(float x, float y) {
        super(x, y);
    }
}
