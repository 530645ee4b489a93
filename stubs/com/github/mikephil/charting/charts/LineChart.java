/*
 * Stand-in for the MPAndroidChart library, which no registry reachable here serves. Written from
 * the calls GraphActivity makes; only those members and what drawing them needs are here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Locale;

/**
 * Draws the axes from their set or data ranges, each data set's line through its entries in its
 * colour with circles where enabled, a legend and the description text. Without data it draws
 * nothing.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data = null;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, unlike MPAndroidChart, which draws its no-data
        // text.
        if (data == null) {
            return;
        }
        float dp = getResources().getDisplayMetrics().density;

        // Data ranges over all sets; an empty chart spans 0..1.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = yMin = 0f;
            xMax = yMax = 1f;
        }
        float[] x = range(xAxis.getAxisMinimum(xMin), xAxis.getAxisMaximum(xMax));
        // When no end is set, the y ranges here are the bare data range, whereas MPAndroidChart's
        // y axes add space above and below the data by default.
        float[] yL = range(axisLeft.getAxisMinimum(yMin), axisLeft.getAxisMaximum(yMax));
        float[] yR = range(axisRight.getAxisMinimum(yMin), axisRight.getAxisMaximum(yMax));

        float left = 40 * dp, right = getWidth() - 40 * dp, top = 16 * dp, bottom = getHeight() - 56 * dp;
        paint.setTextSize(10 * dp);
        paint.setStyle(Paint.Style.FILL);

        // y grid with the left labels and the right axis's own labels
        for (int i = 0; i <= 5; i++) {
            float py = bottom - (bottom - top) * i / 5f;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, py, right, py, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(yL[0] + (yL[1] - yL[0]) * i / 5f), left - 4 * dp, py + 4 * dp, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label(yR[0] + (yR[1] - yR[0]) * i / 5f), right + 4 * dp, py + 4 * dp, paint);
        }
        // x labels on whole multiples of the granularity, ten at most
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : (x[1] - x[0]) / 5f;
        while ((x[1] - x[0]) / step > 10) {
            step *= 2;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = (float) Math.ceil(x[0] / step) * step; v <= x[1]; v += step) {
            canvas.drawText(label(v), mapX(v, x, left, right), bottom + 14 * dp, paint);
        }
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = mapX(e.getX(), x, left, right), py = mapY(e.getY(), yL, top, bottom);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = mapX(e.getX(), x, left, right), py = mapY(e.getY(), yL, top, bottom);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getColor());
                    canvas.drawCircle(px, py, (set.getCircleHoleRadius() + 2) * dp, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, set.getCircleHoleRadius() * dp, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(label(e.getY()), px, py - 8 * dp, paint);
                }
            }
            // legend: a square in the line's colour and its label
            float ly = getHeight() - (28 + 14 * s) * dp;
            paint.setColor(set.getColor());
            canvas.drawRect(left, ly - 8 * dp, left + 8 * dp, ly, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), left + 12 * dp, ly, paint);
        }

        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(description.getTextSize() * dp);
        canvas.drawText(description.getText(), right, getHeight() - 8 * dp, paint);
    }

    private static float[] range(float min, float max) {
        return new float[]{min, max > min ? max : min + 1};
    }

    private static float mapX(float v, float[] range, float left, float right) {
        return left + (v - range[0]) / (range[1] - range[0]) * (right - left);
    }

    private static float mapY(float v, float[] range, float top, float bottom) {
        return bottom - (v - range[0]) / (range[1] - range[0]) * (bottom - top);
    }

    private static String label(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }
}
