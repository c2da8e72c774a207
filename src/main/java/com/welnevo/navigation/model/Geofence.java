package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A track point: its time offset in whole seconds from the track's begin, its position and speed.
 */
public class Geofence implements Parcelable {
    private int timeOffset;
    private LatLng location;
    private double speed;

    public Geofence(int timeOffset, double latitude, double longitude, double speed) {
        this.timeOffset = timeOffset;
        this.location = new LatLng(latitude, longitude);
        this.speed = speed;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Converts seconds to milliseconds, for example 3 gives 3000. Overflows int above about 2.1
     * million s.
     */
    public int getTimeOffsetMillis() {
        return timeOffset * 1000;
    }

    /**
     * Reads time offset, location, then speed, in the same order they are written.
     */
    protected Geofence(Parcel in) {
        timeOffset = in.readInt();
        location = in.readParcelable(LatLng.class.getClassLoader());
        speed = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timeOffset);
        dest.writeParcelable(location, 0);
        dest.writeDouble(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Geofence> CREATOR = new GeofenceCreator();
}
