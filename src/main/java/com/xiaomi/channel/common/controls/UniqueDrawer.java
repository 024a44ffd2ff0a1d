package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.xiaomi.channel.common.StyleIds;

/**
 * A ViewGroup made of a handle view and a content view. When the drawer is
 * closed only the handle is shown at the bottom; opening it slides the handle
 * up and shows the content below it.
 */
public class UniqueDrawer extends ViewGroup {
    /**
     * Coordinates for the hidden position.
     */
    private static final int POSITION_CLOSED = -10002;

    private static final float FAST_VELOCITY_DP = 300.0f;
    private static final float FAST_VELOCITY_REVERSE_DP = FAST_VELOCITY_DP * -1;

    private static final float SLOW_VELOCITY_DP = 150.0f;
    private static final float SLOW_VELOCITY_REVERSE_DP = SLOW_VELOCITY_DP * -1;

    private static final int MSG_ANIMATE = 1000;
    private static final int FRAME_INTERVAL_MS = 1000 / 60; // 60 FPS

    /**
     * Coordinates for the visible position.
     */
    private static final int POSITION_OPEN = -10001;

    private final Rect handleHitRect = new Rect();
    private final Rect dirtyRect = new Rect();
    private final Handler animationHandler = new DrawerHandler(this);

    private View handleView;
    private View contentView;
    private int handleHeight;

    private UniqueDrawer.OnDrawerOpenListener drawerOpenListener;
    private UniqueDrawer.OnDrawerCloseListener drawerCloseListener;
    private UniqueDrawer.OnPreOpenListener preOpenListener;
    private UniqueDrawer.OnPreCloseListener preCloseListener;

    /**
     * Shown/hidden. UniqueDrawer starts in the hidden state.
     */
    private boolean opened = false;

    private boolean animating = false;

    private int handleResId;
    private int contentResId;

    private int fastVelocityPx;
    private int fastVelocityReversePx;
    private int slowVelocityPx;
    private int slowVelocityReversePx;

    // Animation state
    private float offset;
    private float velocity;
    private float acceleration;
    private long nextFrameTime;
    private long lastFrameTime;

    /**
     * Callback invoked when the unique drawer is closed.
     */
    public interface OnDrawerCloseListener {
        /**
         * Invoked when the drawer is closed.
         */
        void onDrawerClose();
    }

    /**
     * Callback invoked when the unique drawer is opened.
     */
    public interface OnDrawerOpenListener {
        /**
         * Invoked when the drawer is opened.
         */
        void onDrawerOpen();
    }

    /**
     * Callback invoked on the unique drawer is about to open.
     */
    public interface OnPreOpenListener {
        /**
         * Invoked when the drawer is about to open.
         */
        void onPreOpen();
    }

    /**
     * Callback invoked on the unique drawer is about to close.
     */
    public interface OnPreCloseListener {
        /**
         * Invoked when the drawer is about to close.
         */
        void onPreClose();
    }

    public UniqueDrawer(Context context) {
        this(context, null);
    }

    public UniqueDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniqueDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleIds.uniqueDrawer, defStyle, 0);

        int handleId = a.getResourceId(1, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        int contentId = a.getResourceId(0, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }

        handleResId = handleId;
        contentResId = contentId;

        a.recycle();

        float density =
            getResources().getDisplayMetrics().density;
            fastVelocityPx = (int) (FAST_VELOCITY_DP * density + 0.5f);
            fastVelocityReversePx = (int) (FAST_VELOCITY_REVERSE_DP * density + 0.5f);
            slowVelocityPx = (int) (SLOW_VELOCITY_DP * density + 0.5f);
            slowVelocityReversePx =
                (int) (SLOW_VELOCITY_REVERSE_DP * density + 0.5f);

        setAlwaysDrawnWithCacheEnabled(false);
    }

    /**
     * Moves the handle to the given position.
     *
     * @param position The position to move the handle to, or POSITION_CLOSED or POSITION_OPEN.
     */
    private void moveHandleTo(int position) {
        View handle = handleView;

        if (position == POSITION_OPEN) {
            int top = handle.getTop();
            handle.offsetTopAndBottom(-top);

            invalidate();
        } else if (position == POSITION_CLOSED) {
            // The handled should always be offset down by the height of the contents
            int height = getContentHeight();

            // Compute the offset to move the handle to
            int top = handle.getTop();
            int offset = height - top;

            // Offset the handle
            handle.offsetTopAndBottom(offset);

            invalidate();
        } else {
            int top = handle.getTop();
            int dY = position - top;

            // Don't allow the handle to be moved off-screen on the top.
            if (position < 0) {
                dY = -top;
                // Don't allow the handle to be moved off-screen on the bottom.
            } else if (position > getHeight() - handleHeight) {
                dY = handleHeight - top;
            }

            // Move the handle
            handle.offsetTopAndBottom(dY);

            // Recompute the handle's hit rect
            Rect hitRect = handleHitRect;
            Rect dirty = dirtyRect;
            handle.getHitRect(hitRect);
            dirty.set(hitRect);

            // The dirty region covers the new and the old handle position and the content
            // area below the old handle position.
            dirty.union(hitRect.left, hitRect.top - dY, hitRect.right, hitRect.bottom - dY);
            dirty.union(0, hitRect.bottom - dY, getWidth(), hitRect.bottom - dY + contentView.getHeight());

            // Invalidate only the dirty region.
            invalidate(dirty);
        }
    }

    private void startFling(int position, float velocity) {
        this.offset = position;
        this.velocity = velocity;
        if (this.velocity > 0) {
            this.acceleration = fastVelocityReversePx;
        } else {
            this.acceleration = -fastVelocityReversePx;
        }
        this.lastFrameTime = SystemClock.uptimeMillis();
        this.nextFrameTime = this.lastFrameTime + FRAME_INTERVAL_MS;
        this.animating = true;
        this.animationHandler.removeMessages(MSG_ANIMATE);
        this.animationHandler.sendMessageAtTime(
            this.animationHandler.obtainMessage(MSG_ANIMATE), this.nextFrameTime);

        clearHandlePressed();

    }

    private void startAnimation(int position, boolean opening) {
        if (opening) {
            if (handleHeight < contentView.getHeight()) {
                this.velocity = -fastVelocityPx;
                this.acceleration = fastVelocityReversePx;
            } else {
                this.velocity = -slowVelocityPx;
                this.acceleration = slowVelocityReversePx;
            }
        } else {
            if (handleHeight < contentView.getHeight()) {
                this.velocity = fastVelocityPx;
                this.acceleration = -fastVelocityReversePx;
            } else {
                this.velocity = slowVelocityPx;
                this.acceleration = -slowVelocityReversePx;
            }
        }
        this.offset = position;
        this.lastFrameTime = SystemClock.uptimeMillis();
        this.nextFrameTime = this.lastFrameTime + FRAME_INTERVAL_MS;
        this.animating = true;
        this.animationHandler.removeMessages(MSG_ANIMATE);
        this.animationHandler.sendMessageAtTime(
            this.animationHandler.obtainMessage(MSG_ANIMATE), this.nextFrameTime);

        clearHandlePressed();
    }
    private void startCloseAnimation(int y) {
        if (!animating) {
            if (preCloseListener != null) {
                preCloseListener.onPreClose();
            }
            startAnimation(y, false);
        }
    }

    private void startOpenAnimation(int y) {
        if (!animating) {
            if (preOpenListener != null) {
                preOpenListener.onPreOpen();
            }
            startAnimation(y, true);
        }
    }

    private void cacheContentView() {
        if (!animating) {
            final View content = contentView;
            if (content.isLayoutRequested()) {
                final int top = handleHeight;
                content.layout(0, top, content.getMeasuredWidth(), top + content.getMeasuredHeight());
            }
            content.getViewTreeObserver().dispatchOnPreDraw();
            content.buildDrawingCache();
            content.setVisibility(View.GONE);
        }
    }

    private void clearHandlePressed() {
        handleView.setPressed(false);
    }

    /**
     * Advances the animation
     *
     */
    final void advanceAnimation() {
        if (!animating) {
            return;
        }
        integrateMotion();

        if (offset >= getContentHeight()) {
            animating = false;
            completeClose();
        } else if (offset <= 0.0f) {
            animating = false;
            completeOpen();
        } else {
            moveHandleTo((int) offset);
            this.nextFrameTime += FRAME_INTERVAL_MS;
            animationHandler.sendMessageAtTime(
                animationHandler.obtainMessage(MSG_ANIMATE), this.nextFrameTime);
        }
    }

    private void integrateMotion() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastFrameTime) / 1000.0f;

        float ds = this.velocity * dt + 0.5f * acceleration * dt * dt;
        this.offset += ds;
        this.velocity += dt * acceleration;

        lastFrameTime = now;
    }

    private void completeClose() {
        moveHandleTo(POSITION_CLOSED);

        contentView.setVisibility(View.GONE);
        contentView.destroyDrawingCache();

        if (opened) {
            opened = false;
            if (drawerCloseListener != null) {
                drawerCloseListener.onDrawerClose();
            }
        }
    }

    private void completeOpen() {
        moveHandleTo(POSITION_OPEN);

        contentView.setVisibility(View.VISIBLE);

        if (!opened) {
            opened = true;
            if (drawerOpenListener != null) {
                drawerOpenListener.onDrawerOpen();
            }
        }
    }

    /**
     * Returns the current height of the handle view.
     *
     * @return the height of the handle view
     */
    public int getHandleHeight() {
        return handleHeight;
    }

    /**
     * Register a callback to be invoked when the drawer is closed.
     *
     * @param drawerCloseListener the close listener to register with the drawer
     */
    public void setOnDrawerCloseListener(UniqueDrawer.OnDrawerCloseListener drawerCloseListener) {
        this.drawerCloseListener = drawerCloseListener;
    }

    /**
     * Register a callback to be invoked when the drawer is opened.
     *
     * @param drawerOpenListener the open listener to register with the drawer
     */
    public void setOnDrawerOpenListener(UniqueDrawer.OnDrawerOpenListener drawerOpenListener) {
        this.drawerOpenListener = drawerOpenListener;
    }

    /**
     * Register a callback to be invoked before the drawer is closed.
     *
     * @param preCloseListener the pre-close listener to register with the drawer
     */
    public void setOnPreCloseListener(UniqueDrawer.OnPreCloseListener preCloseListener) {
        this.preCloseListener = preCloseListener;
    }

    /**
     * Register a callback to be invoked before the drawer is opened.
     *
     * @param preOpenListener the pre-open listener to register with the drawer
     */
    public void setOnPreOpenListener(UniqueDrawer.OnPreOpenListener preOpenListener) {
        this.preOpenListener = preOpenListener;
    }

    /**
     * Returns the height of content view.
     */
    public int getContentHeight() {
        return contentView.getHeight();
    }

    /**
     * Toggles the shadow drawer's shown state. The drawer can be moved onto
     * the screen or hidden.
     */
    public void toggle() {
        if (!animating) {
            if (!opened) {
                animateOpen();
            } else {
                animateClose();
            }
        }
    }

    /**
     * Toggles the shadow drawer's shown state immediately. The drawer can be
     * moved onto the screen or hidden.
     */
    public void toggleImmediately() {
        if (!opened) {
            completeOpen();
        } else {
            completeClose();
        }
        invalidate();
        requestLayout();
    }

    /**
     * Immediately open the shadow drawer.
     */
    public void openImmediately() {
        completeOpen();
        invalidate();
        requestLayout();

        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Immediately close the shadow drawer.
     */
    public void closeImmediately() {
        completeClose();
        invalidate();
        requestLayout();
    }

    /**
     * Closes the shadow drawer with an animation.
     */
    public void animateClose() {
        if (!animating) {
            cacheContentView();
            int top = handleView.getTop();
            startCloseAnimation(top);
        }
    }

    /**
     * Opens the shadow drawer with an animation.
     */
    public void animateOpen() {
        if (!animating) {
            cacheContentView();
            int top = handleView.getTop();
            startOpenAnimation(top);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final View handle = this.handleView;

        drawChild(canvas, handle, drawingTime);

        if (animating) {
            final Bitmap cache = contentView.getDrawingCache();
            if (cache != null) {
                canvas.drawBitmap(cache, 0, handle.getBottom(), null);
            } else {
                canvas.save();
                canvas.translate(0, handle.getTop());
                drawChild(canvas, contentView, drawingTime);
                canvas.restore();
            }
        } else if (opened) {
            drawChild(canvas, contentView, drawingTime);
        }
    }

    @Override
    protected void onFinishInflate() {
        handleView = findViewById(handleResId);
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an"
                    + " existing child.");
        }

        contentView = findViewById(contentResId);
        if (contentView == null) {
            throw new IllegalArgumentException("The content attribute is must refer to an"
                    + " existing child.");
        }

        contentView.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        View handle = handleView;

        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();

        View content = contentView;

        content.layout(0, handleHeight, content.getMeasuredWidth(), handleHeight + content.getMeasuredHeight());
        l = (width - handleWidth) / 2;
        t = opened ? height - handleHeight - content.getHeight() : height - handleHeight;
        r = l + handleWidth;
        b = t + handleHeight;

        handle.layout(l, t, r, b);
        this.handleHeight = handle.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        measureChild(handleView, widthMeasureSpec, heightMeasureSpec);
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthSpecSize, handleView.getMeasuredHeight() + contentView.getMeasuredHeight());
    }

}
