// Stand-in for MPAndroidChart's AxisBase (the library is not served here): an axis' value formatter, granularity and the range the chart gives it.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    /**
     * This default yields String.valueOf, for example 5.0, while the library's default rounds to
     * suit the axis range.
     */
    private static final IAxisValueFormatter DEFAULT_FORMATTER = (value, axis) -> String.valueOf(value);

    private IAxisValueFormatter valueFormatter;
    private float granularity = 1f;
    private float axisMinimum;
    private float axisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    // Called by LineChart.setData with the range of the data on this axis.
    public void calculate(float min, float max) {
        this.axisMinimum = min;
        this.axisMaximum = max;
    }
}
