// Stand-in for Google Maps' CameraUpdate (play-services-maps needs Google Play services on a device): the target camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) { this.position = position; }

    CameraPosition apply(CameraPosition current) { return position; }
}
