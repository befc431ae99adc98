// Stand-in for MPAndroidChart's ValueFormatter, with only the members this app calls.
// It keeps no data and draws nothing.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    /** Turns an axis value into its label; subclasses override this. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
