/*
 * Wraps a Waypoint with a selected flag that starts false; only the waypoint is exposed.
 */
package com.welnevo.navigation.model;

public class PlaceHolder {
    private Waypoint place;

    private boolean selected;

    public PlaceHolder(Waypoint place) {
        this.place = place;
        this.selected = false;
    }

    public Waypoint getPlace() {
        return place;
    }
}
