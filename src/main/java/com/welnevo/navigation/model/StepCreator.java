/*
 * Rebuilds Route objects from a Parcel through Route's Parcel constructor and makes Route arrays
 * of the requested size for the Parcelable framework.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class StepCreator implements Parcelable.Creator<Route> {
    @Override
    public Route createFromParcel(Parcel in) {
        return new Route(in);
    }

    @Override
    public Route[] newArray(int size) {
        return new Route[size];
    }
}
