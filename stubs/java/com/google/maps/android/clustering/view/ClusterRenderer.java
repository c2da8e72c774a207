// Stand-in for android-maps-utils' ClusterRenderer (the real library needs Google Play services' maps on a device).
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    // Lookups the ClusterManager uses to route a marker click; null when the marker is not one of this renderer's.
    T getClusterItem(Marker marker);

    Cluster<T> getCluster(Marker marker);
}
