// Stand-in for android-maps-utils' NonHierarchicalDistanceBasedAlgorithm (the real library needs Google Play services' maps on a device):
// greedy grouping in Web Mercator pixels (256-px tiles, world width 256 * 2^zoom px); items within
// MAX_DISTANCE_PX (100 px, straight-line) of a not-yet-clustered item join that item's cluster.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    private static final int MAX_DISTANCE_PX = 100;
    private static final double TILE_SIZE = 256;

    private final ArrayList<T> items = new ArrayList<>();

    public NonHierarchicalDistanceBasedAlgorithm() {}

    @Override
    public void addItems(Collection<T> newItems) {
        synchronized (items) { items.addAll(newItems); }
    }

    @Override
    public void clearItems() {
        synchronized (items) { items.clear(); }
    }

    // Returns the internal list itself (the app casts it to ArrayList and synchronizes on it).
    @Override
    public Collection<T> getItems() { return items; }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        List<T> snapshot;
        synchronized (items) { snapshot = new ArrayList<>(items); }
        // Fractional zoom used as given; the library truncates it to a whole level.
        double worldPx = TILE_SIZE * Math.pow(2, zoom);
        int n = snapshot.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng p = snapshot.get(i).getPosition();
            xs[i] = (p.longitude / 360 + 0.5) * worldPx;
            double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
            ys[i] = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
        }
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        Set<Integer> visited = new HashSet<>();
        for (int i = 0; i < n; i++) {
            if (!visited.add(i)) continue;
            StaticCluster<T> cluster = new StaticCluster<>(snapshot.get(i).getPosition());
            cluster.add(snapshot.get(i));
            for (int j = i + 1; j < n; j++) {
                // A taken item never moves; the library moves it to a nearer later cluster.
                if (visited.contains(j)) continue;
                if (Math.hypot(xs[j] - xs[i], ys[j] - ys[i]) <= MAX_DISTANCE_PX) {
                    visited.add(j);
                    cluster.add(snapshot.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }
}
