package com.welnevo.navigation.marker;

import android.content.Context;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import d.b.b.a.a.b.f;

public class MapItemRenderer extends f<MapItem> {

    private GoogleMap map;
    /**
     * Zoom level treated as the top of the range when sizing icons.
     */
    private final short maxZoom = 21;
    private Context context;
    private IconGenerator iconGenerator;

    public MapItemRenderer(Context context, GoogleMap map, d.b.b.a.a.d_2<MapItem> clusterManager) {
        super(context, map, clusterManager);
        this.map = map;
        this.context = context;
        iconGenerator = new IconGenerator(context);
    }

    // Icon size grows as the camera zooms out, clamped to 50..100
    private int computeIconSize(){
        // Example: zoom 15 gives 10 * (21 - 15) = 60; zoom 10 gives 110, which is clamped to 100.
        int size = (int) (10 * (maxZoom - map.a().b));

        if(size>100)
            size = 100;
        else if(size<50)
            size = 50;

        return size;
    }

    @Override
    protected boolean b(d.b.b.a.a.a_2 cluster) {
        return super.b(cluster);
    }

    @Override
    protected void a(d.b.b.a.a.a_2<MapItem> cluster, MarkerOptions markerOptions) {
        super.a(cluster, markerOptions);
    }

    @Override
    protected void a(MapItem item, MarkerOptions markerOptions) {
        super.a(item, markerOptions);
        // The icon is sized from the zoom at render time; changing zoom later does not resize
        // markers already drawn.
        markerOptions.icon( BitmapDescriptorFactory.fromBitmap( AskApplication.createMapIcon(context, item.getData().getIconRes(), computeIconSize()) ));

    }

    @Override
    protected void a(MapItem item, Marker marker) {
        super.a(item, marker);
        // Adds a second, text-only marker for the address and stores it on the item so
        // LabelClearAlgorithm can remove it.
        item.setMarker(createMarker( item.getData(), computeIconSize()));
    }

    private Marker createMarker(Waypoint waypoint, int size){

        MarkerOptions addressMarker = new MarkerOptions();
        addressMarker.icon( BitmapDescriptorFactory.fromBitmap(iconGenerator.a( waypoint.getAddress() )) );
        addressMarker.position( waypoint.getLatLng());
        // The second value grows with icon size: 50 gives 1.8, 100 gives 1.8 + 50 * 0.018 = 2.7.
        addressMarker.a(iconGenerator.a(), 1.8f + (size-50)*0.018f );

        return map.addMarker(addressMarker);
    }

}
