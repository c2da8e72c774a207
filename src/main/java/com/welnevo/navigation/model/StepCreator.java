package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory that rebuilds a Step through its Parcel constructor.
 */
final class StepCreator implements Parcelable.Creator<Step> {
    @Override
    public Step createFromParcel(Parcel in) {
        return new Step(in);
    }

    @Override
    public Step[] newArray(int size) {
        return new Step[size];
    }
}
