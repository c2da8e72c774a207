// Stand-in for android-maps-utils' ClusterManager (the real library needs Google Play services' maps on a device):
// clusters synchronously on the calling thread and routes marker clicks to the item/cluster listeners.
package com.google.maps.android.clustering;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }
    public interface OnClusterClickListener<T extends ClusterItem> { boolean onClusterClick(Cluster<T> cluster); }

    private final GoogleMap map;
    private Algorithm<T> algorithm;
    private ClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterClickListener<T> clusterClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        // The library wraps this algorithm in a caching decorator, while the stub uses it bare.
        this.algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void addItems(Collection<T> items) { algorithm.addItems(items); }

    public void addItem(T item) { algorithm.addItems(Collections.singletonList(item)); }

    public void clearItems() { algorithm.clearItems(); }

    public void cluster() {
        Set<? extends Cluster<T>> clusters = algorithm.getClusters(map.getCameraPosition().zoom);
        renderer.onClustersChanged(clusters);
    }

    /**
     * The library's setRenderer clears the old renderer's markers and re-clusters. The stub only
     * swaps the reference, so the old markers stay until cluster() runs.
     */
    public void setRenderer(ClusterRenderer<T> renderer) { this.renderer = renderer; }

    /**
     * After swapping, the library also calls cluster(). Here the map keeps its markers until
     * cluster() or a camera-idle event.
     */
    public void setAlgorithm(Algorithm<T> algorithm) {
        // Items move over; the old algorithm is left as it was (its clearItems() is not called).
        algorithm.addItems(new ArrayList<>(this.algorithm.getItems()));
        this.algorithm = algorithm;
    }

    public Algorithm<T> getAlgorithm() { return algorithm; }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) { itemClickListener = listener; }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) { clusterClickListener = listener; }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        return false;
    }

    @Override
    public void onCameraIdle() { cluster(); }
}
