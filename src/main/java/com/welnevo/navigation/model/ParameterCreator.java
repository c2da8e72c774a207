package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Parameter; it rebuilds objects through the Parcel constructor.
 */
final class ParameterCreator implements Parcelable.Creator<Parameter> {
    public Parameter createFromParcel(Parcel source) {return new Parameter(source);}
    public Parameter[] newArray(int size) {return new Parameter[size];}
}
