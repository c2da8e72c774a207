/*
 * Rebuilds Group objects from a Parcel through the protected Group(Parcel) constructor and makes
 * Group arrays of the requested size for the Parcelable framework.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupCreator implements Parcelable.Creator<Group> {
    @Override
    public Group createFromParcel(Parcel in) {
        return new Group(in);
    }

    @Override
    public Group[] newArray(int size) {
        return new Group[size];
    }
}
