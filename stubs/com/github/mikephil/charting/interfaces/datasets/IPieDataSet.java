// Stand-in for the chart library's IPieDataSet: what a pie chart reads from its data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public interface IPieDataSet {
    int getEntryCount();

    PieEntry getEntryForIndex(int index);

    List<Integer> getColors();
}
