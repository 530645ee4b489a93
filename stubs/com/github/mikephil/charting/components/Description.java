/*
 * Stand-in for the MPAndroidChart library, which no registry reachable here serves. Written from
 * the calls GraphActivity makes; only those members and what drawing them needs are here.
 */
package com.github.mikephil.charting.components;

/** The text drawn in the chart's lower right corner; its size is in dp. */
public class Description {
    private String text = "";
    private float textSize = 8f;

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }
}
