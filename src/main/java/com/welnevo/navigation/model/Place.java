package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identity is the key alone: title, type and hidden play no part in equals or hashCode.
 */
public class Place implements Parcelable {
    public String key;
    public String title;
    public String type;
    public boolean hidden;

    public static final Creator<Place> CREATOR = new PlaceCreator();

    public Place(String key, String title, String type, boolean hidden){
        this.key = key;
        this.title = title;
        this.type = type;
        this.hidden = hidden;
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
        dest.writeString(this.type);
        dest.writeByte(hidden?(byte)1:(byte)0);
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
        this.type = in.readString();
        this.hidden = in.readByte() != 0;
    }
}
