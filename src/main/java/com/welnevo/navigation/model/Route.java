/*
 * Collects Geofence points for one object, turns them into map polyline options and styles the
 * polyline once it is drawn. Calls go in this order: addPoint for each point, then
 * buildPolylineOptions, which also records start and end, then setPolyline with the drawn line.
 * setHighlighted works only after setPolyline. A new route gets a random color, used whenever it
 * is not highlighted.
 */
package com.welnevo.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.fragment.ColorSelectorFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * An object's series of Geofence points drawn as one polyline. Only the object id, the points and
 * the color are parcelled.
 */
public class Route implements Parcelable {

    public static final Creator<Route> CREATOR = new RouteCreator();
    private ArrayList<Geofence> points;
    private String objectId;
    private int color;
    private com.google.android.gms.maps.model.PolylineOptions polylineOptions;
    private com.google.android.gms.maps.model.Polyline polyline;
    private LatLng start;
    private LatLng end;
    private Waypoint info;

    public Route(String objectId, int size) {
        this.objectId = objectId;
        points = new ArrayList<>(size);
        // Each new instance draws its own random color, and a parcelled copy keeps the color it
        // was given.
        this.color = ColorSelectorFragment.randomColor();
    }

    /**
     * A null argument throws on unboxing, and any call before setPolyline throws because polyline
     * is still null.
     */
    public void setHighlighted(Boolean highlighted){

        if(highlighted){
            // When highlighted, the route uses the shared selection color, is wider, and has
            // z-index 100 so it sits above unhighlighted routes at 0.
            polyline.setColor(ContextCompat.getColor(AskApplication.getContext(), R.color.color_track_select));
            polyline.setWidth(5.0F);
            polyline.setZIndex(100.0F);
        }
        else {
            polyline.setColor(color);
            polyline.setWidth(3.0F);
            polyline.setZIndex(0.0F);
        }
    }

    public LatLng getEnd() {
        return end;
    }

    public Waypoint getInfo() {
        return info;
    }

    public ArrayList<Geofence> getPoints() {
        return points;
    }

    public LatLng getStart() {
        return start;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objectId);
        dest.writeList(this.points);
        dest.writeInt(this.color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order. A route rebuilt this way needs buildPolylineOptions and
     * setPolyline again before start, end or highlighting work.
     */
    protected Route(Parcel in) {
        this.objectId = in.readString();
        this.points = new ArrayList<>();
        in.readList(this.points, Geofence.class.getClassLoader());
        this.color = in.readInt();
    }

    public com.google.android.gms.maps.model.PolylineOptions buildPolylineOptions(){
        polylineOptions = new com.google.android.gms.maps.model.PolylineOptions();

        for (Geofence geofence : points){
            polylineOptions.add(geofence.getLocation());
        }


        // An empty route makes get(0) throw IndexOutOfBoundsException; a single point makes start
        // and end the same.
        start = polylineOptions.getPoints().get(0);
        end = polylineOptions.getPoints().get( polylineOptions.getPoints().size() - 1);
        return polylineOptions;
    }

    public void setInfo(Waypoint info) {
        this.info = info;
    }

    public void setPolyline(com.google.android.gms.maps.model.Polyline polyline) {
        this.polyline = polyline;
        // Applies the route's own color, width 3 and z-index 0 at once, so a new polyline starts
        // unhighlighted.
        setHighlighted(false);
    }

    public void addPoint(Geofence point){
        points.add(point);
    }
}
