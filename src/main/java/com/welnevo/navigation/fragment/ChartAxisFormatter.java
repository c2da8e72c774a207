package com.welnevo.navigation.fragment;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Fill formatter that returns the left axis' maximum from the owner's schedule chart for every
 * data set and ignores the data set and provider it is given.
 */
class ChartAxisFormatter implements IFillFormatter {

    final ScheduleFragment.LoadScheduleTask owner;

    ChartAxisFormatter(ScheduleFragment.LoadScheduleTask owner) {
        this.owner = owner;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return owner.fragment.chart.getAxisLeft()
                .getAxisMaximum();
    }
}
