/*
 * Rebuilds Place objects from a Parcel for Place.CREATOR and allocates Place arrays of a given
 * size.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaceCreator implements Parcelable.Creator<Place> {
    public Place createFromParcel(Parcel source) {return new Place(source);}
    public Place[] newArray(int size) {return new Place[size];}
}
