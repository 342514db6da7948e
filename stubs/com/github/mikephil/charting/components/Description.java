// Stand-in for MPAndroidChart's Description: the text the app sets empty (this PieChart draws no description).
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
