/*
 * Stand-in for the MPAndroidChart library, which no registry reachable here serves. Written from
 * the calls GraphActivity makes; only those members and what drawing them needs are here.
 */
package com.github.mikephil.charting.components;

/** A value axis, left or right of the chart. */
public class YAxis extends AxisBase {
}
