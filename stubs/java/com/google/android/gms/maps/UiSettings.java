// Stand-in for Google Maps' UiSettings (play-services-maps needs Google Play services on a device): only remembers the toolbar flag.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {}

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
}
