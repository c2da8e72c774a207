package com.welnevo.navigation.fragment;

import d.a.a.a.e.e_2;
import d.a.a.a.g.a.d_2;

/**
 * Axis value formatter that returns the left-axis value from the owner's schedule chart for every
 * entry and ignores the value and axis it is given.
 */
class ChartAxisFormatter implements e_2 {

    final ScheduleFragment.ChartHost owner;

    ChartAxisFormatter(ScheduleFragment.ChartHost owner) {
        this.owner = owner;
    }

    @Override
    public float a(d.a.a.a.g.b.e_2 value, d_2 axis) {
        return owner.schedule.chart.getAxisLeft()
                .j();
    }
}
