// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps needs Google Play services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    // Padding is ignored; zoom = clamp(log2(360 / larger span in degrees), 2, 21), span 0 gives 21.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingPx) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double span = Math.max(latSpan, lngSpan);
        double zoom = span <= 0 ? 21 : Math.log(360 / span) / Math.log(2);
        zoom = Math.max(2, Math.min(21, zoom));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), (float) zoom));
    }
}
