package com.welnevo.navigation.fragment;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Axis value formatter that returns the left-axis value from the owner's schedule chart for every
 * entry and ignores the value and axis it is given.
 */
class ChartAxisFormatter implements IFillFormatter {

    final ScheduleFragment.LoadScheduleTask owner;

    ChartAxisFormatter(ScheduleFragment.LoadScheduleTask owner) {
        this.owner = owner;
    }

    @Override
    public float getFillLinePosition(ILineDataSet value, LineDataProvider axis) {
        return owner.fragment.chart.getAxisLeft()
                .getAxisMaximum();
    }
}
