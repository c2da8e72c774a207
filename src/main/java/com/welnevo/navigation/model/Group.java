package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Key and value pair with Place entries. Identity is the key only, which lets Catalog.findGroup
 * search with a key-only probe.
 */
public class Group implements Parcelable {
    private String key;
    private String value;
    private ArrayList<Place> entries;

    /**
     * The value defaults to empty, so such a probe displays as an empty string.
     */
    public Group(String key) {
        this.key = key;
        this.value = "";
    }

    public Group(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setEntries(ArrayList<Place> entries) {
        this.entries = entries;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-Group argument is not equal; a null key throws.
        if (!(obj instanceof Group)) return false;
        Group group = (Group) obj;
        return key.equals(group.getKey());
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Order is key, value, entries, matching writeToParcel.
     */
    protected Group(Parcel in) {
        key = in.readString();
        value = in.readString();
        entries = in.createTypedArrayList(Place.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeTypedList(entries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Group> CREATOR = new GroupCreator();

    public ArrayList<Place> getEntries() {
        return entries;
    }
}
