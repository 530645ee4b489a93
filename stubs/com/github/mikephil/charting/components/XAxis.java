/*
 * Stand-in for the MPAndroidChart library, which no registry reachable here serves. Written from
 * the calls GraphActivity makes; only those members and what drawing them needs are here.
 */
package com.github.mikephil.charting.components;

/** The axis below the chart; its labels stand on multiples of the granularity. */
public class XAxis extends AxisBase {
    private float granularity = 0f;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }
}
