/*
 * Rebuilds Catalog objects from a Parcel through the protected Catalog(Parcel) constructor and
 * makes Catalog arrays of the requested size for the Parcelable framework.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CatalogCreator implements Parcelable.Creator<Catalog> {
    @Override
    public Catalog createFromParcel(Parcel in) {
        return new Catalog(in);
    }

    @Override
    public Catalog[] newArray(int size) {
        return new Catalog[size];
    }
}
