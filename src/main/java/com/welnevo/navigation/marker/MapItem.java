/*
 * Adapts a Waypoint to the clustering library's ClusterItem, taking its position from the waypoint
 * and its garage number as both title and snippet, and carries the label marker that
 * MapItemRenderer attaches.
 */
package com.welnevo.navigation.marker;

import com.welnevo.navigation.model.Waypoint;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

public class MapItem implements ClusterItem {

    /**
     * Null until the item is rendered, which is why LabelClearAlgorithm checks it before removing.
     */
    private Marker labelMarker;
    private Waypoint data;

    public MapItem(Waypoint data) {
        this.data = data;
    }

    public void setLabelMarker(Marker labelMarker) {
        this.labelMarker = labelMarker;
    }

    public Marker getLabelMarker(){
        return labelMarker;
    }

    public Waypoint getData() {
        return data;
    }

    @Override
    public LatLng getPosition() {
        return data.getPosition();
    }

    @Override
    public String getTitle() {
        return data.getGarageNumber();
    }

    @Override
    public String getSnippet() {
        return data.getGarageNumber();
    }
}
