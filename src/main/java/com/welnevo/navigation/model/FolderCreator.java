/*
 * Rebuilds Folder objects from a Parcel through the protected Folder(Parcel) constructor and makes
 * Folder arrays of the requested size for the Parcelable framework.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FolderCreator implements Parcelable.Creator<Folder> {
    @Override
    public Folder createFromParcel(Parcel in) {
        return new Folder(in);
    }

    @Override
    public Folder[] newArray(int size) {
        return new Folder[size];
    }
}
