// Stand-in for MPAndroidChart's PieData, written for this app (not served by any registry): slice labels plus one data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieData {
    private final ArrayList<String> xVals;
    private final PieDataSet dataSet;

    public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
