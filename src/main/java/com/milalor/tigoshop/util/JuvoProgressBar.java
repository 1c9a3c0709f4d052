/*
 * Draws a horizontal progress bar as two rounded lines: a gray track across the width and a
 * colored segment whose length is percent of the usable width. The first draw after
 * prepareAnimation, while endTime is still zero, starts a timed animation that moves percent
 * linearly from startPercent to endPercent over duration. animationRunnable reposts itself every
 * 15 ms and invalidates until endTime passes, then clears animating and posts hideRunnable if one
 * is set. prepareAnimation must run before the first draw so that animationRunnable is set when
 * startAnimation posts it.
 */
package com.milalor.tigoshop.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

public class JuvoProgressBar extends View {

    protected Runnable hideRunnable;
    protected Runnable animationRunnable;

    /**
     * Stroke width in dp; the constructor converts it to pixels, replacing the initial 60f in
     * strokeWidth.
     */
    private final float defaultStrokeWidth = 15f;
    private Paint   progressPaint = new Paint();
    private Paint   trackPaint    = new Paint();
    private float   strokeWidth   = 60f;
    private RectF   bounds        = new RectF();
    private float   startPercent  = 0f;
    private float   endPercent    = 1f;
    private float   initialPercent= 0.3f;
    private float   percent       = 0.4f;
    private long    duration      = 1000L;
    private long    startTime     = 0L;
    protected long  endTime       = 0L;
    protected boolean animating   = false;

    public JuvoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // At a display density of 2.0 the 15 dp stroke becomes 30 px, used for both paints and for
        // the end insets in draw.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultStrokeWidth, context.getResources().getDisplayMetrics());

        progressPaint.setColor(0xff36a98c);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        trackPaint.setColor(0xffe0e0e0);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setAntiAlias(true);
    }


    public void prepareAnimation(){
        // Resetting endTime to zero makes the next draw start the animation again.
        endTime = 0L;
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                // Once endTime passes, one last redraw is requested, animating is cleared and
                // hideRunnable runs 100 ms later; before that the runnable reposts itself every 15
                // ms.
                if (AnimationUtils.currentAnimationTimeMillis() > endTime) {
                    invalidate();
                    animating = false;
                    if (hideRunnable != null) {
                        postDelayed(hideRunnable, 100);
                    }
                } else {
                    postDelayed(this, 15);
                    invalidate();
                }
            }
        };
    }

    private synchronized void startAnimation(){
        startTime = AnimationUtils.currentAnimationTimeMillis();
        endTime = startTime + duration;
        animating = true;
        postDelayed(animationRunnable, 5);
    }

    /**
     * The range is only read while animating, so it affects the animation that the next
     * prepareAnimation and draw start; values are not checked.
     */
    public void setPercentRange(float start, float end){
        startPercent = start;
        endPercent = end;
    }

    public void setPercent(float p){
        // Only values strictly between 0 and 1 are accepted, so 0 and 1 themselves throw. While
        // animating, draw overwrites percent on every frame.
        if (p > 0.0 && p < 1.0) {
            percent = p;
            invalidate();
        } else {
            throw new AssertionError("setPercent failed");
        }
    }

    public void setProgressColor(int color){
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        // Zero means no animation has started since the last prepareAnimation, so this draw starts
        // one.
        if (endTime == 0){
            startAnimation();
        }

        // The round caps extend strokeWidth/2 past each end, so the line is inset by m on both
        // sides. With width 300 and stroke 30, the track runs from 15 to 285, w is 270, and
        // percent 0.5 ends the bar at 150.
        float w = getWidth() - strokeWidth;
        float m = strokeWidth/2;
        bounds.left = m;
        bounds.top = 0;
        bounds.right = getWidth() - m;
        bounds.bottom = getHeight();

        // getHeight()/2 is integer division, so a height of 31 puts the line at 15.
        float center = getHeight()/2;

        final long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (animating){
            // Linear interpolation, held at endPercent once duration has passed. With start 0, end
            // 1, duration 1000 and 250 ms elapsed, percent is 0.25.
            percent = startPercent + (((float) Math.min(elapsed, duration))/duration) * (endPercent - startPercent);
        }

        canvas.drawLine(bounds.left, center, bounds.right, center, trackPaint);
        canvas.drawLine(bounds.left, center, bounds.left + (percent * w), center, progressPaint);
    }
}
