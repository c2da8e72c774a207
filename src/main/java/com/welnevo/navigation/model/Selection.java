/*
 * Three factories differ only in how they set the color: createDefault takes the next color from
 * ColorSelectorFragment, createWithColor takes the given one, and createUnassigned stores -1. Only
 * setRaw and setColor change an instance after it is built. The parcel holds the sensor, the
 * selected flag, the color and the raw flag.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnevo.navigation.fragment.ColorSelectorFragment;

/**
 * Ties a SensorItem to a chart color, with selected and raw flags; new instances are unselected
 * and ask for raw values.
 */
public class Selection implements Parcelable {

    public static final Creator<Selection> CREATOR = new SelectionCreator();
    private boolean selected;
    private int color;
    private boolean raw;
    private SensorItem sensor;

    private Selection(SensorItem sensor) {
        this.sensor = sensor;
        this.selected = false;
        // Each factory goes through this constructor, so every new instance starts unselected and
        // raw whichever color it then gets.
        this.raw = true;
    }

    public static Selection createDefault(SensorItem sensor) {
        Selection selection = new Selection(sensor);
        selection.setColor(ColorSelectorFragment.nextColor());
        return selection;
    }

    public static Selection createUnassigned(SensorItem sensor) {
        Selection selection = new Selection(sensor);
        // -1 marks a selection that has no color of its own.
        selection.setColor(-1);
        return selection;
    }

    public boolean isRaw() {
        return raw;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sensor is written with flags 0 and read back with SensorItem's class loader;
        // booleans travel as single bytes, 1 for true.
        dest.writeParcelable(this.sensor, 0);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(this.color);
        dest.writeByte((byte) (this.raw ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Selection createWithColor(SensorItem sensor, int color) {
        Selection selection = new Selection(sensor);
        selection.setColor(color);
        return selection;
    }

    public SensorItem getSensor(){
        return sensor;
    }

    protected Selection(Parcel in) {
        // Must read in exactly the order writeToParcel writes: sensor, selected byte, color, raw
        // byte.
        this.sensor = in.readParcelable(SensorItem.class.getClassLoader());
        this.selected = in.readByte() != 0;
        this.color = in.readInt();
        this.raw = in.readByte() != 0;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }
}
