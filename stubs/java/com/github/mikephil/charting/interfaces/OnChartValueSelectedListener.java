// Stand-in for MPAndroidChart's OnChartValueSelectedListener, written for this app (not served by any registry).
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    /** A touch picked the slice of this entry. */
    void onValueSelected(Entry e, int dataSetIndex);

    /** A touch hit no slice (outside the pie or in its hole). */
    void onNothingSelected();
}
