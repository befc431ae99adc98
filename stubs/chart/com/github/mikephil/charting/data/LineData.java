// Stand-in for MPAndroidChart's LineData, with only the members this app calls.
// It keeps its data sets in order and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(ILineDataSet set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    public boolean removeDataSet(ILineDataSet set) {
        return dataSets.remove(set);
    }

    /** Returns null when there is no set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    /** Returns the first set with that label, or null. */
    public ILineDataSet getDataSetByLabel(String label, boolean ignoreCase) {
        for (ILineDataSet set : dataSets) {
            String own = set.getLabel();
            boolean same = ignoreCase ? own != null && own.equalsIgnoreCase(label)
                    : own != null && own.equals(label);
            if (same) {
                return set;
            }
        }
        return null;
    }

    /** Nothing is cached from the sets, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }
}
