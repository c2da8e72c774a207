/*
 * Rebuilds Route objects from a Parcel for Route.CREATOR and allocates Route arrays of a given
 * size.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RouteCreator implements Parcelable.Creator<Route> {
    public Route createFromParcel(Parcel source) {return new Route(source);}
    public Route[] newArray(int size) {return new Route[size];}
}
