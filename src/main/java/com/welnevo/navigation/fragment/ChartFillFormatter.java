package com.welnevo.navigation.fragment;

import d.a.a.a.e.e_2;
import d.a.a.a.g.a.d_2;

/**
 * Позиция заливки берется из левой оси графика.
 */
class ChartFillFormatter implements e_2 {
    /**
     * The fill position is read from the chart's left axis at draw time, through the task's
     * fragment.
     */
    final ScheduleFragment.LoadScheduleTask parentTask;

    ChartFillFormatter(ScheduleFragment.LoadScheduleTask task) {
        parentTask = task;
    }

    @Override
    public float a(d.a.a.a.g.b.e_2 dataSet, d_2 dataProvider) {

        return parentTask.fragment.chart.getAxisLeft().k();
    }
}
