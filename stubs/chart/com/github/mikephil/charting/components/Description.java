// Stand-in for MPAndroidChart's Description, with only the members this app calls.
// It keeps the value it is given and draws nothing.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
