/*
 * Stand-in for the MPAndroidChart library, which no registry reachable here serves. Written from
 * the calls GraphActivity makes; only those members and what drawing them needs are here.
 */
package com.github.mikephil.charting.components;

/** An axis range: each end is either set or taken from the data. */
public abstract class AxisBase {
    private Float axisMinimum = null;
    private Float axisMaximum = null;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The set minimum, or dataMin when none is set. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    /** The set maximum, or dataMax when none is set. */
    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }
}
