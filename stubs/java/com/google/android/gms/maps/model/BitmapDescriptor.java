// Stand-in for Google Maps' BitmapDescriptor (play-services-maps needs Google Play services on a device): holds the Bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) { this.bitmap = bitmap; }

    // Not real API: lets tests look at the icon.
    public Bitmap getBitmap() { return bitmap; }
}
