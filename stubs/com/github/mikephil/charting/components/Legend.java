// Stand-in for the chart library's Legend: takes the legend's placement settings, which the stand-in chart does not use (it draws no legend).
package com.github.mikephil.charting.components;

public class Legend {

    public void setDrawInside(boolean drawInside) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}
