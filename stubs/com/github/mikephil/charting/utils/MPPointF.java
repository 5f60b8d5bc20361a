// Stand-in for the chart library's MPPointF: a point, used as an offset.
package com.github.mikephil.charting.utils;

public class MPPointF {
    private final float x;
    private final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
