/*
 * Links the bar chart to the usage screen. setData turns each app's per-bucket usage into a matrix
 * of buckets by apps plus one colour per app, and a tapped bar is remembered and passed on to the
 * listener. Every setData resets the selection, and setHighlighted redraws the remembered one.
 */
package com.milalor.tigoshop.ui.internetDetails.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.milalor.tigoshop.ui.internetDetails.model.UsageData;
import com.milalor.tigoshop.ui.internetDetails.model.UsageItem;

import java.util.Collections;
import java.util.List;

/**
 * Draws a period's usage as one bar per bucket, stacked by app in each app's colour, and tells the
 * listener which bucket the user selects (-1 when none), with the period's items.
 */
public class UsageChartHelper {

    public interface OnItemSelectedListener {
        void onItemSelected(int periodIndex, List<UsageItem> items);
    }

    private final BarChart chart;
    private List<UsageItem> items = Collections.emptyList();
    private OnItemSelectedListener listener;
    /**
     * -1 means no bucket is selected.
     */
    private int selected = -1;

    public UsageChartHelper(BarChart chart) {
        this.chart = chart;
        chart.setOnBarSelectedListener(index -> {
            // The selection is kept even when no listener is set, so a later setHighlighted can
            // still show it.
            selected = index;
            if (listener != null) {
                listener.onItemSelected(index, items);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(UsageData data) {
        items = data.getItems();
        // One row per bucket and one column per app, so three apps over 24 hours give a 24 by 3
        // array; each item's usage must cover at least that many buckets.
        float[][] bars = new float[data.getBuckets()][items.size()];
        int[] colors = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            colors[i] = items.get(i).getColor();
            for (int bucket = 0; bucket < bars.length; bucket++) {
                bars[bucket][i] = items.get(i).getUsage(bucket);
            }
        }
        selected = -1;
        chart.setBars(bars, colors);
    }

    /** Shows the selected bucket as selected on the chart, or no bucket. */
    public void setHighlighted(boolean highlighted) {
        chart.selectBar(highlighted ? selected : -1);
    }
}
