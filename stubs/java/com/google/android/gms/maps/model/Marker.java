// Stand-in for Google Maps' Marker (play-services-maps needs Google Play services on a device): an in-memory marker on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final Consumer<Marker> onRemove;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private Object tag;
    private boolean infoWindowShown;

    // Created by GoogleMap.addMarker; onRemove takes the marker off that map.
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.onRemove = onRemove;
        // Only position, icon and title carry over; the anchor from the options is dropped.
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public void setPosition(LatLng latLng) { position = latLng; }
    public LatLng getPosition() { return position; }
    public void setIcon(BitmapDescriptor descriptor) { icon = descriptor; }
    // Not real API: lets tests look at the icon the user sees.
    public BitmapDescriptor getIcon() { return icon; }
    public void setTitle(String text) { title = text; }
    public String getTitle() { return title; }
    public void showInfoWindow() { infoWindowShown = true; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void setTag(Object tag) { this.tag = tag; }
    public Object getTag() { return tag; }

    public void remove() {
        infoWindowShown = false;
        onRemove.accept(this);
    }
}
