/*
 * Id and display-name pair that parcels both strings, compares and hashes by id alone, and shows
 * its name through toString; matchesId tests a raw id string against it.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Zone implements Parcelable {
    public String id;
    public String name;

    public Zone(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-Zone argument is not equal; a null id on this object throws.
        if (!(obj instanceof Zone)) return false;
        Zone zone = (Zone) obj;
        return this.id.equals(zone.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    protected Zone(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Zone> CREATOR = new ZoneCreator();

    public boolean matchesId(String zoneId) {
        // A null argument returns false, because String.equals(null) is false; a null id field
        // throws.
        return id.equals(zoneId);
    }
}
