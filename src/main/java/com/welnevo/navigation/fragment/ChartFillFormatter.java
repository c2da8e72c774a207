/*
 * Places the fill line of an interval data set at the current minimum of the chart's left axis, so
 * the fill reaches down to the bottom of the visible range.
 */
package com.welnevo.navigation.fragment;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Позиция заливки берется из левой оси графика.
 */
class ChartFillFormatter implements IFillFormatter {
    final ScheduleFragment.LoadScheduleTask parentTask;

    ChartFillFormatter(ScheduleFragment.LoadScheduleTask task) {
        parentTask = task;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

        // The chart is read each time the fill is drawn, through the task's owning fragment, so it
        // reflects the axis range at that moment.
        return parentTask.fragment.chart.getAxisLeft().getAxisMinimum();
    }
}
