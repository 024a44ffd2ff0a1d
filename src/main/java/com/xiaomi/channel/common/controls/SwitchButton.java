/*
 * Extends CheckBox, so it keeps the checked state and click toggling and draws its own track and
 * thumb. thumbPosition is what is drawn and targetPosition is where the checked state says the
 * thumb belongs. setChecked starts the animation, and SwitchAnimationRunnable drives it through
 * animationStep, which clears animating on arrival. A drag moves thumbPosition directly, and on
 * release the side it rests on picks the new state.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CheckBox;

/**
 * An on/off switch: a track with a round thumb that slides right for on. A tap toggles it, a drag
 * moves the thumb and the side it is let go on decides; the thumb then slides home frame by
 * frame.
 */
public class SwitchButton extends CheckBox {
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 30;
    /** Part of the way the thumb moves per frame */
    private static final float ANIMATION_STEP = 0.2f;
    private static final int TRACK_ON_COLOR = 0xFF4CB8F0;
    private static final int TRACK_OFF_COLOR = 0xFFCCCCCC;
    private static final int THUMB_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** Thumb place, 0 for off and 1 for on */
    private float thumbPosition;
    private float targetPosition;
    /**
     * Stays true while an animation is running, so setChecked does not post a second one.
     */
    boolean animating;

    private final int touchSlop;
    private float downX;
    private float downPosition;
    private boolean dragging;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Removes the CheckBox box so that only onDraw's track and thumb show.
        setButtonDrawable(null);
        // The thumb starts where the current state puts it, with no animation.
        thumbPosition = isChecked() ? 1 : 0;
        targetPosition = thumbPosition;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The target always follows the state, even mid-drag. The thumb only animates toward it
        // once the drag ends.
        targetPosition = checked ? 1 : 0;
        if (!dragging && thumbPosition != targetPosition && !animating) {
            animating = true;
            FrameAnimationController.postFrame(new SwitchAnimationRunnable(this));
        }
    }

    /**
     * Moves the thumb one frame toward the side of the checked state; stops the animation there.
     */
    void animationStep() {
        if (thumbPosition < targetPosition) {
            // The min and max clamp the thumb exactly onto the target, so the equality test below
            // does end the animation. E.g. 0.9 + 0.2 is clamped to 1.
            thumbPosition = Math.min(targetPosition, thumbPosition + ANIMATION_STEP);
        } else if (thumbPosition > targetPosition) {
            thumbPosition = Math.max(targetPosition, thumbPosition - ANIMATION_STEP);
        }
        if (thumbPosition == targetPosition) {
            animating = false;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 52 x 30 dp unless the parent's spec limits it, e.g. 104 x 60 px at
        // density 2.
        int width = resolveSize((int) (WIDTH_DP * density), widthMeasureSpec);
        int height = resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = h / 2f;
        // The track color flips when the thumb passes halfway, not when the state changes.
        paint.setColor(thumbPosition >= 0.5f ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float inset = h / 10f;
        float thumbRadius = radius - inset;
        // The center runs from radius to w - radius. With w 104 and h 60 that is 30 to 74, with a
        // thumb radius of 30 - 6 = 24.
        float cx = radius + thumbPosition * (w - 2 * radius);
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(cx, radius, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Equals the center's range w - 2 * radius, so a drag of travel pixels moves the thumb end
        // to end.
        int travel = getWidth() - getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = thumbPosition;
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture over while the thumb is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Moves shorter than the touch slop leave the gesture as a tap.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging && travel > 0) {
                    // The start position plus the drag as a fraction of travel, clamped to [0, 1].
                    // E.g. starting at 0 with travel 44, a drag of 22 gives 0.5.
                    thumbPosition = Math.max(0, Math.min(1, downPosition + dx / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // dragging is cleared first, so the setChecked that follows can start the
                    // animation to the chosen side.
                    dragging = false;
                    post(new SetCheckedRunnable(this, thumbPosition >= 0.5f));
                } else {
                    // A tap goes through the normal click path, which toggles the state and calls
                    // any click listener.
                    post(new PerformClickRunnable(this));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Sets the same state again, which animates the thumb back from wherever the drag
                // left it.
                setChecked(isChecked());
                return true;
        }
        // Only actions not handled above reach here, and the CheckBox handles them.
        return super.onTouchEvent(event);
    }
}
