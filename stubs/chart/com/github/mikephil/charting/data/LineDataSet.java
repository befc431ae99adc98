// Stand-in for MPAndroidChart's LineDataSet, with only the members this app calls.
// It keeps its entries, label and style values and draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private final List<Entry> entries = new ArrayList<>();
    private String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private Mode mode = Mode.LINEAR;
    private int color;
    private int circleColor;
    private int fillColor;
    private Drawable fillDrawable;
    private float lineWidth;
    private float circleRadius;
    private float valueTextSize;
    private float formLineWidth;
    private float formSize;
    private boolean drawCircles;
    private boolean drawValues;
    private boolean drawCircleHole;
    private boolean drawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        if (entries != null) {
            // Copies the given entries, unlike MPAndroidChart, which keeps the caller's list
            // itself, so later changes to that list do not show here; a null list gives an empty
            // set in both.
            this.entries.addAll(entries);
        }
        this.label = label;
    }

    public void addEntry(Entry e) {
        entries.add(e);
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }
}
