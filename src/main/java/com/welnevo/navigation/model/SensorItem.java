/*
 * Holds one sensor's id, name, numeric type and converted flag. As a Parcelable it can pass
 * between components, and its CREATOR rebuilds it through the Parcel constructor.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sensor of an object: id, name, numeric type and whether the server can convert its values.
 */
public class SensorItem implements Parcelable {

    public static final Creator<SensorItem> CREATOR = new SensorItemCreator();
    private String id;
    private String name;
    private int type;
    /**
     * Read through isConvertible.
     */
    private boolean converted;

    public SensorItem(String id, String name, int type, boolean converted) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.converted = converted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isConvertible() {
        return converted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        // The flag is written as one byte, 1 for true and 0 for false; the Parcel constructor
        // treats any nonzero byte as true.
        dest.writeByte((byte) (converted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Changing the order on one side only
     * would mix up the fields.
     */
    protected SensorItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        converted = in.readByte() != 0;
    }
}
