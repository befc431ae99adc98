// Stand-in for MPAndroidChart's Legend, with only the members this app calls.
// It keeps the value it is given and draws nothing.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        LINE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
