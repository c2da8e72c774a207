/*
 * Draws each unclustered MapItem with the icon its Waypoint names, scaled to the current zoom,
 * then adds a second marker above it showing the garage number. computeIconSize ties the two
 * together: it sets the icon's pixel size and also the label's vertical anchor, so the label stays
 * clear of larger icons. Clusters keep the library's default look. Label markers go straight onto
 * the GoogleMap, outside the cluster manager, so they can only be removed through the reference
 * stored on each item.
 */
package com.welnevo.navigation.marker;

import android.content.Context;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MapItemRenderer extends DefaultClusterRenderer<MapItem> {

    private GoogleMap map;
    /**
     * Reference zoom for computeIconSize: ten times the distance below it gives the raw size.
     */
    private final short maxZoom = 21;
    private Context context;
    private IconGenerator iconGenerator;

    public MapItemRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
        super(context, map, clusterManager);
        this.map = map;
        this.context = context;
        iconGenerator = new IconGenerator(context);
    }

    // Icon size grows as the camera zooms out, clamped to 50..100
    private int computeIconSize(){
        // Worked values: zoom 15 gives 10*(21-15)=60, zoom 15.5 gives 55 after the int cast
        // truncates, zoom 18 gives 30 and is raised to 50, and zoom 5 gives 160 and is capped at
        // 100.
        int size = (int) (10 * (maxZoom - map.getCameraPosition().zoom));

        if(size>100)
            size = 100;
        else if(size<50)
            size = 50;

        return size;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        return super.shouldRenderAsCluster(cluster);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // Runs after super, so this icon replaces whatever the superclass set; the size is
        // recomputed from the camera each time an item is rendered.
        markerOptions.icon( BitmapDescriptorFactory.fromBitmap( AskApplication.createMapIcon(context, item.getData().getIconRes(), computeIconSize()) ));

    }

    @Override
    protected void onClusterItemRendered(MapItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
        // Adds a second, text-only marker for the garage number and stores it on the item so
        // LabelClearAlgorithm can remove it.
        item.setLabelMarker(createLabelMarker( item.getData(), computeIconSize()));
    }

    private Marker createLabelMarker(Waypoint waypoint, int size){

        MarkerOptions labelMarker = new MarkerOptions();
        // IconGenerator renders the garage number text as a bubble bitmap.
        labelMarker.icon( BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon( waypoint.getGarageNumber() )) );
        labelMarker.position( waypoint.getPosition());
        // A vertical anchor above 1 puts the label bubble above the item's position. The value
        // grows with size from 1.8 at 50 to 2.7 at 100; for example, size 60 gives
        // 1.8+10*0.018=1.98.
        labelMarker.anchor(iconGenerator.getAnchorU(), 1.8f + (size-50)*0.018f );

        return map.addMarker(labelMarker);
    }

}
