package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Trip; it rebuilds objects through the Parcel constructor.
 */
final class TripCreator implements Parcelable.Creator<Trip> {
    public Trip createFromParcel(Parcel source) {return new Trip(source);}
    public Trip[] newArray(int size) {return new Trip[size];}
}
