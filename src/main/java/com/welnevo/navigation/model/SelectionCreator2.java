/*
 * Rebuilds Selection2 objects from a Parcel through the protected Selection2(Parcel) constructor
 * and makes Selection2 arrays of the requested size for the Parcelable framework.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SelectionCreator2 implements Parcelable.Creator<Selection2> {
    @Override
    public Selection2 createFromParcel(Parcel in) {
        return new Selection2(in);
    }

    @Override
    public Selection2[] newArray(int size) {
        return new Selection2[size];
    }
}
