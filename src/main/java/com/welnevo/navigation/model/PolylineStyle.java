package com.welnevo.navigation.model;

import android.graphics.Color;

/**
 * Width, opacity and color are kept as strings and parsed each time they are read. Bad input
 * throws at that point, not when the object is built.
 */
public class PolylineStyle {

    private String width;
    private String opacity;
    private boolean enabled;
    private String colorString;
    private String key;

    public PolylineStyle(String width, String opacity, boolean enabled, String colorString, String key) {
        this.width = width;
        this.opacity = opacity;
        this.enabled = enabled;
        this.colorString = colorString;
        this.key = key;
    }

    public float getWidth() {
        return Float.valueOf(width);
    }

    // colorString has the form "rgb(r,g,b)"
    public int getColor() {
        // Example: "rgb(12,34,56)" strips the first four and the last character and splits into
        // 12, 34, 56. Spaces after the commas make Integer.valueOf throw.
        String s[] = colorString.substring(4, colorString.length() - 1).split(",");
        return Color.rgb(Integer.valueOf(s[0]), Integer.valueOf(s[1]), Integer.valueOf(s[2]));
    }

    public float getOpacity() {
        return Float.valueOf(opacity);
    }

    public String getLabel() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both the color text and the key match. Comparing with a non-PolylineStyle
        // throws ClassCastException.
        PolylineStyle other = (PolylineStyle) o;
        if(!colorString.equals(other.colorString))
            return false;

        return key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // Depends only on the color and key, the same fields equals uses, so equal objects get the
        // same hash.
        return getColor() + key.length();
    }
}
