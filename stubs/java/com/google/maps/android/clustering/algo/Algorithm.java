// Stand-in for android-maps-utils' Algorithm (the real library needs Google Play services' maps on a device).
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import java.util.Collection;
import java.util.Set;

public interface Algorithm<T extends ClusterItem> {
    void addItems(Collection<T> items);
    void clearItems();
    Collection<T> getItems();
    Set<? extends Cluster<T>> getClusters(float zoom);
}
