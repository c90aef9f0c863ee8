// Stand-in for MPAndroidChart's PieDataSet, written for this app (not served by any registry): the slices' values and look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class PieDataSet {
    private final ArrayList<Entry> yVals;
    private int[] colors = { Color.GRAY };
    /** Gap between slices, in degrees. */
    private float sliceSpace;
    /** How far the highlighted slice is moved out of the pie, in dp. */
    private float selectionShift;

    /** The label names the set in a legend, which this stand-in does not draw. */
    public PieDataSet(ArrayList<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
    }

    public ArrayList<Entry> getYVals() {
        return yVals;
    }

    /** Slice i takes colors[i % colors.length]. */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, degrees);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /**
     * Zero by default here, so a highlighted slice stays in place unless this is set;
     * MPAndroidChart starts at 18 dp.
     */
    public void setSelectionShift(float dp) {
        selectionShift = dp;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : yVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }

    /** The entry with this x-index, or null. */
    public Entry getEntryForXIndex(int xIndex) {
        for (Entry e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }
}
