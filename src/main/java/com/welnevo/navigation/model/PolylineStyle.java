package com.welnevo.navigation.model;

import android.graphics.Color;

/**
 * Begin, end and color are kept as strings and parsed each time they are read. Bad input
 * throws at that point, not when the object is built.
 */
public class PolylineStyle {

    private String begin;
    private String end;
    private boolean back;
    private String colorString;
    private String label;

    public PolylineStyle(String begin, String end, boolean back, String colorString, String label) {
        this.begin = begin;
        this.end = end;
        this.back = back;
        this.colorString = colorString;
        this.label = label;
    }

    public float getBegin() {
        return Float.valueOf(begin);
    }

    // colorString has the form "rgb(r,g,b)"
    public int getColor() {
        // Example: "rgb(12,34,56)" strips the first four and the last character and splits into
        // 12, 34, 56. Spaces after the commas make Integer.valueOf throw.
        String rgb[] = colorString.substring(4, colorString.length() - 1).split(",");
        return Color.rgb(Integer.valueOf(rgb[0]), Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2]));
    }

    public float getEnd() {
        return Float.valueOf(end);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both the color text and the label match. Comparing with a non-PolylineStyle
        // throws ClassCastException.
        PolylineStyle other = (PolylineStyle) o;
        if(!colorString.equals(other.colorString))
            return false;

        return label.equals(other.label);
    }

    @Override
    public int hashCode() {
        // Depends only on the color and label, the same fields equals uses, so equal objects get the
        // same hash.
        return getColor() + label.length();
    }
}
