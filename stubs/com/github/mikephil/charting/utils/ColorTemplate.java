// Stand-in for the chart library's ColorTemplate: ready-made colour palettes for chart slices.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * These palettes hold other colours than the library's palettes of the same names, so slices
     * are coloured differently here.
     */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(255, 152, 0), Color.rgb(255, 235, 59), Color.rgb(139, 195, 74),
            Color.rgb(233, 30, 99), Color.rgb(0, 188, 212)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(244, 67, 54), Color.rgb(33, 150, 243), Color.rgb(76, 175, 80),
            Color.rgb(255, 193, 7), Color.rgb(156, 39, 176)
    };
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(178, 223, 219), Color.rgb(128, 203, 196), Color.rgb(77, 182, 172),
            Color.rgb(38, 166, 154), Color.rgb(0, 137, 123)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(255, 205, 210), Color.rgb(225, 190, 231), Color.rgb(187, 222, 251),
            Color.rgb(200, 230, 201), Color.rgb(255, 249, 196)
    };

    /**
     * The light holo blue of the Android theme, #33B5E5.
     */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
