// Stand-in for MPAndroidChart's PieDataSet: the entries of a pie and their colours (colour i for entry i, cycling).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = Collections.singletonList(Color.GRAY);

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** This stand-in's PieChart draws no value labels, so there is nothing to turn off. */
    public void setDrawValues(boolean enabled) {
    }
}
