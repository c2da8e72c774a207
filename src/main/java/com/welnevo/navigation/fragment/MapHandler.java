/*
 * Forwards messages to its VehicleMapFragment; for message 1 it collects the current positions of
 * that fragment's mobileObjects in list order and hands them to showLocations.
 */
package com.welnevo.navigation.fragment;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;

/**
 * Runs VehicleMapFragment actions on the handler's thread. Message 0 reclusters the markers, and
 * message 1 shows the current object positions.
 */
class MapHandler extends Handler {
    final VehicleMapFragment owner;

    MapHandler(VehicleMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.recluster();
                break;
            case 1:
                // With no objects, showLocations is not called and the map keeps what it already
                // shows.
                if (owner.mobileObjects.size() > 0) {
                    LatLng[] locations = new LatLng[owner.mobileObjects.size()];
                    for (int i = 0; i < owner.mobileObjects.size(); i++)
                        locations[i] = owner.mobileObjects.get(i).getPosition();
                    owner.showLocations(locations);
                }
                break;
        }
    }
}
