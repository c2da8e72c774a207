/*
 * Parcelable creator for Waypoint objects: rebuilds each one from a Parcel and allocates Waypoint
 * arrays.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MarkerDataCreator implements Parcelable.Creator<Waypoint> {
    public Waypoint createFromParcel(Parcel source) {return new Waypoint(source);}
    public Waypoint[] newArray(int size) {return new Waypoint[size];}
}
