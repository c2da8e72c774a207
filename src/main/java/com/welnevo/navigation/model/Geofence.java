package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Circle around a point with a heading. The range is stored in whole kilometres.
 */
public class Geofence implements Parcelable {
    private int rangeKm;
    private LatLng location;
    private double heading;

    public Geofence(int rangeKm, double latitude, double longitude, double heading) {
        this.rangeKm = rangeKm;
        this.location = new LatLng(latitude, longitude);
        this.heading = heading;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Converts kilometres to metres, for example 3 gives 3000. Overflows int above about 2.1
     * million km.
     */
    public int getRangeMeters() {
        return rangeKm * 1000;
    }

    /**
     * Reads range, location, then heading, in the same order they are written.
     */
    protected Geofence(Parcel in) {
        rangeKm = in.readInt();
        location = in.readParcelable(LatLng.class.getClassLoader());
        heading = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rangeKm);
        dest.writeParcelable(location, 0);
        dest.writeDouble(heading);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Geofence> CREATOR = new GeofenceCreator();
}
