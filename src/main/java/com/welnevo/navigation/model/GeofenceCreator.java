package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Geofence; it rebuilds objects through the Parcel constructor.
 */
final class GeofenceCreator implements Parcelable.Creator<Geofence> {
    public Geofence createFromParcel(Parcel source) {return new Geofence(source);}
    public Geofence[] newArray(int size) {return new Geofence[size];}
}
