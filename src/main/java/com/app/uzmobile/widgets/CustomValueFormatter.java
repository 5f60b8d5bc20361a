/*
 * Formats chart data labels and axis ticks as a percentage of a fixed maximum, followed by a space
 * and a unit label; any input below 10 yields an empty label.
 */
package com.app.uzmobile.widgets;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class CustomValueFormatter implements IValueFormatter, IAxisValueFormatter {
    protected DecimalFormat mFormat = new DecimalFormat("###.0");
    private int maxValue;
    private String type;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // With maxValue 2048, value 50 gives 2048*50/100 = 1024, printed as "1024.0" plus the
        // type, while value 9 prints nothing; this version computes in float.
        return value < 10.0f ? "" : this.mFormat.format((this.maxValue * value) / 100.0f) + " " + this.type;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Same rule computed in double, so large products round less than in the axis version.
        return value < 10.0f ? "" : this.mFormat.format((this.maxValue * (double) value) / 100.0d) + " " + this.type;
    }

    public CustomValueFormatter(int maxValue, String type) {
        this.maxValue = maxValue;
        this.type = type;
    }
}
