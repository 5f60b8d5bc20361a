// Stand-in for the chart library's AxisBase: the axis handed to axis value formatters (pie charts have none).
package com.github.mikephil.charting.components;

public class AxisBase {
}
