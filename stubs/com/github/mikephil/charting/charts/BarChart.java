package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for MPAndroidChart's BarChart, which no registry here serves: only what the usage
 * chart calls. It holds stacked bars side by side, draws them scaled to the highest, and selects
 * the bar tapped (a second tap on it clears the selection); the other bars fade while one is
 * selected.
 */
public class BarChart extends View {

    /** Told the index of the bar selected, or -1 when the selection is cleared. */
    public interface OnBarSelectedListener {
        void onBarSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[][] bars = new float[0][];
    private int[] colors = new int[0];
    private int selected = -1;
    private OnBarSelectedListener listener;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** bars[i] holds the stacked values of bar i, drawn bottom up in colors' order. Clears the selection. */
    public void setBars(float[][] bars, int[] colors) {
        this.bars = bars;
        this.colors = colors;
        selected = -1;
        invalidate();
    }

    public int getBarCount() {
        return bars.length;
    }

    public void setOnBarSelectedListener(OnBarSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the bar at index, or none for -1, without telling the listener. */
    public void selectBar(int index) {
        selected = index;
        invalidate();
    }

    public int getSelectedBar() {
        return selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && bars.length > 0 && getWidth() > 0) {
            int index = Math.max(0, Math.min(bars.length - 1, (int) (event.getX() * bars.length / getWidth())));
            selectBar(index == selected ? -1 : index);
            performClick();
            if (listener != null) {
                listener.onBarSelected(selected);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = 0;
        for (float[] bar : bars) {
            float sum = 0;
            for (float value : bar) {
                sum += value;
            }
            max = Math.max(max, sum);
        }
        if (max == 0) {
            return;
        }
        float width = (float) getWidth() / bars.length;
        for (int i = 0; i < bars.length; i++) {
            float bottom = getHeight();
            for (int j = 0; j < bars[i].length; j++) {
                float top = bottom - bars[i][j] / max * getHeight();
                paint.setColor(colors[j]);
                paint.setAlpha(selected == -1 || selected == i ? 255 : 80);
                canvas.drawRect(i * width + width / 8, top, (i + 1) * width - width / 8, bottom, paint);
                bottom = top;
            }
        }
    }
}
