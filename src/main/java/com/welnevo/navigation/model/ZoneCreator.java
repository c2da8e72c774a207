/*
 * Rebuilds Zone objects from a Parcel through the protected Zone(Parcel) constructor and makes
 * Zone arrays of the requested size for the Parcelable framework.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ZoneCreator implements Parcelable.Creator<Zone> {
    @Override
    public Zone createFromParcel(Parcel in) {
        return new Zone(in);
    }

    @Override
    public Zone[] newArray(int size) {
        return new Zone[size];
    }
}
