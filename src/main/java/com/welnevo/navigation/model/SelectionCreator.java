/*
 * Rebuilds Selection objects from a Parcel for Selection.CREATOR and allocates Selection arrays of
 * a given size.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SelectionCreator implements Parcelable.Creator<Selection> {
    public Selection createFromParcel(Parcel source) {return new Selection(source);}
    public Selection[] newArray(int size) {return new Selection[size];}
}
