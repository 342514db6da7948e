// Stand-in for MPAndroidChart's Legend: the enabled flag the app turns off (this PieChart draws no legend).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
