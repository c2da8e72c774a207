// Stand-in for MPAndroidChart's LineData (the library is not served here): the data sets shown by a LineChart and their combined x/y ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public float getYMin() {
        return range(false)[0];
    }

    public float getYMax() {
        return range(false)[1];
    }

    public float getXMin() {
        return range(true)[0];
    }

    public float getXMax() {
        return range(true)[1];
    }

    // {min, max} over all entries of all sets; {0, 0} when there are none.
    private float[] range(boolean x) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        boolean any = false;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
                any = true;
            }
        }
        // Here empty data gives 0 and 0, while the library's empty data keeps the Float.MAX_VALUE
        // extremes.
        return any ? new float[] {min, max} : new float[] {0f, 0f};
    }
}
