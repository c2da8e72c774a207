/*
 * Rebuilds DateTime objects from a Parcel for DateTime.CREATOR and allocates DateTime arrays of a
 * given size.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DateTimeCreator implements Parcelable.Creator<DateTime> {
    public DateTime createFromParcel(Parcel source) {return new DateTime(source);}
    public DateTime[] newArray(int size) {return new DateTime[size];}
}
