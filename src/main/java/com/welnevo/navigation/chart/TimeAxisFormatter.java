/*
 * Builds HH:MM labels for a chart X axis by adding each axis value, in whole seconds, to a fixed
 * start time.
 */
package com.welnevo.navigation.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;

/**
 * Подписи оси X: начальное время плюс смещение в секундах в формате ЧЧ:ММ.
 */
public class TimeAxisFormatter implements IAxisValueFormatter {
    Calendar calendar;
    public TimeAxisFormatter(Calendar calendar){
        this.calendar=calendar;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Works on a copy, so the shared start calendar is never changed between labels; for
        // example, a start of 10:58 and a value of 150.7 gives 10:58 plus 150 s, shown as "11:00".
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(calendar.getTime());
        currentDate.add(Calendar.SECOND, (int) value);
        return String.format("%02d:%02d",currentDate.get(Calendar.HOUR_OF_DAY),currentDate.get(Calendar.MINUTE));
    }
}
