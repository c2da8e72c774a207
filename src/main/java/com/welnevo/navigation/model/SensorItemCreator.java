package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for SensorItem; it rebuilds objects through the Parcel constructor.
 */
final class SensorItemCreator implements Parcelable.Creator<SensorItem> {
    public SensorItem createFromParcel(Parcel source) {return new SensorItem(source);}
    public SensorItem[] newArray(int size) {return new SensorItem[size];}
}
