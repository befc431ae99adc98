// Stand-in for MPAndroidChart's ILineDataSet, with only the members this app calls, plus
// getLabel, which LineData needs to find a set by label. It draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {

    int getEntryCount();

    String getLabel();
}
