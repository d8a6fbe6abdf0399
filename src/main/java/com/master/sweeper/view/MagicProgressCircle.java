/*
 * Draws a ring-shaped progress indicator. onDraw paints a full track circle and then an arc whose
 * sweep follows percent. Every change to percent, direct or animated, goes through setPercent,
 * which clamps the value and invalidates the view. setSmoothPercent runs a ValueAnimator from the
 * current value to the target and feeds each frame back to setPercent.
 */
package com.master.sweeper.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a faint full circle with an arc over it for the percent, from 0 to 1.
 * setSmoothPercent animates from the shown value to the new one.
 */
public class MagicProgressCircle extends View implements ISmoothTarget {

    private static final long DEFAULT_SMOOTH_DURATION = 500L;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float percent;
    private ValueAnimator smoothAnimator;

    public MagicProgressCircle(Context context) {
        this(context, null);
    }

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width is 10 dp in pixels, so at density 2 it is 20 px. Both paints share it,
        // so the arc lies exactly over the track.
        float strokeWidth = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    @Override
    public float getPercent() {
        return percent;
    }

    @Override
    public void setPercent(float percent) {
        // Clamps to 0..1, so 1.3 draws a full ring and -0.2 an empty one.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    public void setSmoothPercent(float percent) {
        setSmoothPercent(percent, DEFAULT_SMOOTH_DURATION);
    }

    @Override
    public void setSmoothPercent(float percent, long durationMillis) {
        // Cancelling the running animation keeps two animators from writing percent in turn. The
        // new one starts from whatever value the old one had reached.
        if (smoothAnimator != null) {
            smoothAnimator.cancel();
        }
        smoothAnimator = ValueAnimator.ofFloat(this.percent, percent);
        smoothAnimator.setDuration(durationMillis);
        smoothAnimator.addUpdateListener(animation -> setPercent((float) animation.getAnimatedValue()));
        smoothAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so insetting by half the stroke keeps it inside the
        // view. With a 20 px stroke the oval runs from 10 to width minus 10.
        float inset = trackPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ringBounds, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. A percent of 0.25 gives a
        // 90 degree arc that ends at the right.
        canvas.drawArc(ringBounds, -90, 360 * percent, false, progressPaint);
    }
}
