/*
 * Draws a 270-degree arc in a square as large as the view's smaller side, starting at rotation
 * degrees. start() posts a CircleSpinner through FrameAnimationController with a 16 ms delay. The
 * spinner and the view share the spinning flag and the rotation field, which stop() and detaching
 * from the window clear and onDraw reads.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning loading indicator: an open arc that turns 2 degrees a frame between start() and
 * stop().
 */
public class ProgressCircle extends View {
    /**
     * 16 ms between frames, about 60 frames a second.
     */
    private static final int FRAME_DELAY = 16;
    /**
     * The remaining 90 degrees are left open as the gap that shows the turning.
     */
    private static final int ARC_SWEEP = 270;
    private static final int ARC_COLOR = 0xFF4CB8F0;

    boolean spinning;
    /** Start angle of the arc in degrees; CircleSpinner moves it on */
    int rotation;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressCircle(Context context) {
        this(context, null);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ARC_COLOR);
        // The 3 dp stroke is converted to pixels with the screen density, e.g. 6 px at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        // The guard stops a second spinner from being posted while one is already running, which
        // would double the speed.
        if (!spinning) {
            spinning = true;
            FrameAnimationController.postFrameDelayed(new CircleSpinner(this, FRAME_DELAY), FRAME_DELAY);
        }
    }

    public void stop() {
        spinning = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the flag so spinning ends once the view leaves the window.
        spinning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width so the stroke is not clipped at the edges.
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        // rotation grows without bound and is wrapped here, e.g. 725 is drawn from 5 degrees.
        canvas.drawArc(oval, rotation % 360, ARC_SWEEP, false, paint);
    }
}
