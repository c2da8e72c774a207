// Stand-in for MPAndroidChart's Legend (the library is not served here): only keeps the custom legend entries set by the app.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendEntry[] entries = new LegendEntry[0];

    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
    }

    /**
     * Stays empty without setCustom; the library builds entries from the data sets.
     */
    public LegendEntry[] getEntries() {
        return entries;
    }
}
