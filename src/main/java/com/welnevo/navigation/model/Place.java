package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identity is the key alone: title, subtitle and selected play no part in equals or hashCode.
 */
public class Place implements Parcelable {
    public String key;
    public String title;
    public String subtitle;
    public boolean selected;

    public static final Creator<Place> CREATOR = new PlaceCreator();

    public Place(String key, String title, String subtitle, boolean selected){
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.selected = selected;
    }

    public Place(String key) {
        this(key, "", "",false);
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-Place argument is not equal; a null key throws.
        if (!(o instanceof Place)) return false;
        Place other = (Place)o;
        return key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeByte(selected?(byte)1:(byte)0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel wrote them.
     */
    protected Place(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.selected = in.readByte() != 0;
    }
}
