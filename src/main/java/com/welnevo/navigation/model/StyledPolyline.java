package com.welnevo.navigation.model;

import java.util.List;

/**
 * Polyline whose settings come from a PolylineStyle. Only the color is taken from the style; the
 * begin and end it carries are not used here.
 */
public class StyledPolyline extends com.github.mikephil.charting.data.LineDataSet {
    public StyledPolyline(List<com.github.mikephil.charting.data.Entry> points, PolylineStyle style) {
        super(points, "");
        setFillColor(style.getColor());
        setColor(style.getColor());
        setDrawValues(false);
        setDrawFilled(true);
        setDrawCircles(false);
        setForm(com.github.mikephil.charting.components.Legend.LegendForm.NONE);
        setFillAlpha(100);
        setLineWidth(0.0F);
    }
}
