// Stand-in for Google Maps' Polyline (play-services-maps needs Google Play services on a device): an in-memory line on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    private final Consumer<Polyline> onRemove;
    private final List<LatLng> points;
    private int color = 0xFF000000;
    private float width = 10f;
    private float zIndex;

    // Created by GoogleMap.addPolyline; onRemove takes the line off that map.
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
    }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setWidth(float width) { this.width = width; }
    public float getWidth() { return width; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public float getZIndex() { return zIndex; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void remove() { onRemove.accept(this); }
}
