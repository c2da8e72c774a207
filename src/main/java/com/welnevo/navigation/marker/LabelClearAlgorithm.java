/*
 * Extends the map-utils distance-based clustering so that clearing the items also takes their side
 * label markers off the map.
 */
package com.welnevo.navigation.marker;

import android.util.Log;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

import java.util.Collection;

/**
 * Before the inherited clear runs, removes the garage number label markers that MapItemRenderer
 * added beside each item.
 */
public class LabelClearAlgorithm extends NonHierarchicalDistanceBasedAlgorithm<MapItem> {

    @Override
    public void clearItems() {
        Log.d("DEBUG", "LabelClearAlgorithm.clearItems()");
        Collection<MapItem> items = getItems();
        synchronized (items){
            int deleted = 0;
            for(MapItem item: items){
                Marker marker = item.getLabelMarker();
               // Items that were never rendered have no label marker, so they are skipped and not
               // counted.
               if(marker!=null) {
                   marker.remove();
                   deleted ++;
               }

            }
            Log.d("DEBUG", "Лейблов удалено: " + deleted);
        }

        // Runs only after the labels are removed, because the inherited clear drops the items, and
        // their label references would then be out of reach here.
        super.clearItems();
    }
}
