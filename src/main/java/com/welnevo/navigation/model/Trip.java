/*
 * Pairs a name with a list of SensorItem objects and parcels both, writing the list as a typed
 * list so SensorItem.CREATOR can rebuild each element on read.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Trip implements Parcelable {

    public static final Creator<Trip> CREATOR = new TripCreator();
    private String name;
    private ArrayList<SensorItem> items;

    public Trip(String name, ArrayList<SensorItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SensorItem> getItems() {
        // Returns the held list itself, so changes the caller makes show up in this trip.
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Trip(Parcel in) {
        this.name = in.readString();
        // createTypedArrayList builds a new list, so an unparcelled Trip does not share items with
        // the original; a null list written comes back null.
        this.items = in.createTypedArrayList(SensorItem.CREATOR);
    }

}
