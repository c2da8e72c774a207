package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnevo.navigation.fragment.ColorSelectorFragment;

/**
 * Ties a SensorItem to an int value, with selected and visible flags; new instances are unselected
 * and visible.
 */
public class Selection implements Parcelable {

    public static final Creator<Selection> CREATOR = new SelectionCreator();
    private boolean selected;
    private int value;
    private boolean visible;
    private SensorItem point;

    private Selection(SensorItem point) {
        this.point = point;
        this.selected = false;
        this.visible = true;
    }

    public static Selection createDefault(SensorItem point) {
        Selection selection = new Selection(point);
        selection.setValue(ColorSelectorFragment.nextColor());
        return selection;
    }

    public static Selection createUnassigned(SensorItem point) {
        Selection selection = new Selection(point);
        // -1 marks a selection that has no value assigned yet.
        selection.setValue(-1);
        return selection;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.point, 0);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(this.value);
        dest.writeByte((byte) (this.visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Selection createWithValue(SensorItem point, int value) {
        Selection selection = new Selection(point);
        selection.setValue(value);
        return selection;
    }

    public SensorItem getPoint(){
        return point;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; any nonzero byte reads as true.
     */
    protected Selection(Parcel in) {
        this.point = in.readParcelable(SensorItem.class.getClassLoader());
        this.selected = in.readByte() != 0;
        this.value = in.readInt();
        this.visible = in.readByte() != 0;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
