// Stand-in for MPAndroidChart's MarkerView, with only the members this app calls.
// It inflates its layout into itself, keeps its chart and draws nothing of its own.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout implements IMarker {

    private Chart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    public void setChartView(Chart chart) {
        chartView = chart;
    }

    /** Called with the selected entry; subclasses update their views here. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where the marker sits relative to the selected point. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }
}
