/*
 * The shown matrix is the fit matrix computed by AutoFitImageView's updateMatrix followed by
 * userMatrix, which holds the pinch and drag. userScale mirrors the total scale in userMatrix so
 * the zoom can be clamped. onTouchEvent changes userMatrix, and applyUserMatrix optionally
 * corrects it with keepInBounds before redrawing. setMeta resets the zoom for a new meta, and
 * loadRawData swaps in the decoded drawable when it arrives, if the meta has not changed.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.xiaomi.channel.common.controls.ClickPreventableGallery;

/**
 * An AutoFitImageView that loads the full drawable of its meta off the UI thread (an animation
 * for a GIF), and that the user can zoom with two fingers (1x to 4x) and then drag. With keep
 * bounds on, a zoomed image is never dragged away from the edges of the view.
 */
public class MultiTouchView extends AutoFitImageView implements ClickPreventableGallery.ClickableGalleryItemView {
    /**
     * Relative to the fitted size, so 1x is the image exactly as fitted.
     */
    private static final float MAX_SCALE = 4.0f;
    /** Finger distance below which two fingers count as one, in px */
    private static final float MIN_SPAN = 10.0f;

    /**
     * Told when loadRawData has a drawable, null when the meta could not be decoded.
     */
    public interface OnFetchRawDataListener {
        void onRawDataFetched(String uri, Drawable drawable);
    }

    private OnFetchRawDataListener fetchListener;
    private boolean keepBounds = true;
    /**
     * The user's zoom and pan, applied after the fit matrix in view coordinates.
     */
    private final Matrix userMatrix = new Matrix();
    /**
     * The product of all scale factors put into userMatrix, always kept between 1 and MAX_SCALE.
     */
    private float userScale = 1.0f;
    /**
     * Last position of the first pointer, used to compute the drag distance of each move.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger distance at the previous pinch step; each move scales by the ratio to it.
     */
    private float lastSpan;
    /**
     * True from a second finger landing more than MIN_SPAN away until any finger lifts.
     */
    private boolean zooming;

    public MultiTouchView(Context context) {
        super(context);
    }

    public MultiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFetchRawDataListener(OnFetchRawDataListener listener) {
        fetchListener = listener;
    }

    /**
     * Starts an animated drawable (a GIF); a still one stays as it is.
     */
    public void play() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    public void setKeepBounds(boolean keepBounds) {
        this.keepBounds = keepBounds;
    }

    /**
     * Decodes the meta's drawable in the background and shows it when the meta is still the same.
     */
    public void loadRawData() {
        // The meta is captured so the background result can be matched against the view's meta
        // later.
        final BaseMeta meta = getMeta();
        if (meta == null) {
            return;
        }
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                try {
                    // Decoding runs on the AsyncTask background thread; running out of memory
                    // yields null.
                    return meta.getDrawable();
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                // If the view was given another meta in the meantime, the result is dropped and
                // the listener is not told.
                if (getMeta() != meta) {
                    return;
                }
                if (drawable != null) {
                    // A decoded drawable goes through setDrawableIfLarger; a null result leaves
                    // the current drawable.
                    setDrawableIfLarger(drawable);
                }
                if (fetchListener != null) {
                    // The listener gets the meta's path, and null when decoding failed.
                    fetchListener.onRawDataFetched(meta.path, drawable);
                }
            }
        }.execute();
    }

    @Override
    public void setMeta(BaseMeta meta, Drawable drawable) {
        // The zoom is reset only for a different meta, so setting the same meta again keeps the
        // user's zoom and pan.
        if (getMeta() != meta) {
            userMatrix.reset();
            userScale = 1.0f;
        }
        super.setMeta(meta, drawable);
    }

    @Override
    protected boolean updateMatrix() {
        boolean ready = super.updateMatrix();
        if (ready && getDrawable() != null) {
            // postConcat puts userMatrix after the fit, so pinch pivots and drag distances, which
            // are in view pixels, apply as measured.
            matrix.postConcat(userMatrix);
            setImageMatrix(matrix);
        }
        return ready;
    }

    /**
     * A tap on the image in an ImageNavigatorView switches its screen's mode.
     */
    @Override
    public void onItemTouched(MotionEvent event) {
        ViewParent parent = getParent();
        // Taps are forwarded only inside an ImageNavigatorView; elsewhere they do nothing.
        if (parent instanceof ImageNavigatorView) {
            ((ImageNavigatorView) parent).onImageTapped();
        }
    }

    /**
     * Distance between pointers 0 and 1; fingers at (0,0) and (30,40) give 50.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first finger's position is recorded so the first move can compute a drag
                // distance.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastSpan = span(event);
                    // Two fingers within MIN_SPAN of each other do not start a zoom, which also
                    // keeps lastSpan from being near zero when it is divided by.
                    zooming = lastSpan > MIN_SPAN;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    float span = span(event);
                    // Example: userScale 2 with the span growing from 200 to 300 gives 3. At 3.5
                    // the same step would give 5.25, which is clamped to 4.
                    float newScale = Math.max(1.0f, Math.min(MAX_SCALE, userScale * span / lastSpan));
                    // The factor is relative to the current scale, so userMatrix's total scale
                    // ends up equal to newScale. At a clamp the factor is 1 and nothing changes.
                    float factor = newScale / userScale;
                    userScale = newScale;
                    // The pivot is the midpoint between the fingers, so the point under them stays
                    // in place.
                    userMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    // Each move scales against the previous step, so the zoom builds up smoothly.
                    lastSpan = span;
                    applyUserMatrix();
                } else if (!zooming && userScale > 1.0f) {
                    userMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyUserMatrix();
                }
                // The position is updated on every move, even when nothing moved, so a drag that
                // starts later does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zooming = false;
                // The finger left on the screen goes on dragging from where it is.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture stops the zoom; userMatrix keeps its state for the next
                // gesture.
                zooming = false;
                break;
        }
        // The whole gesture is taken from its first finger on, or no second finger would come.
        return true;
    }

    /**
     * keepInBounds runs first, so its correction is already in userMatrix when updateMatrix
     * redraws.
     */
    private void applyUserMatrix() {
        if (keepBounds) {
            keepInBounds();
        }
        updateMatrix();
    }

    /**
     * Moves the zoomed image back so that it fills the view where it is larger than the view and
     * stays centred where it is smaller.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // super.updateMatrix recomputes the fit alone, without this class's override, so matrix
        // holds the fit before userMatrix is appended to a copy.
        super.updateMatrix();
        Matrix full = new Matrix(matrix);
        full.postConcat(userMatrix);
        // The drawable's rectangle mapped through fit and user matrices gives its current bounds
        // on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        full.mapRect(rect);
        // The content size excludes padding.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        userMatrix.postTranslate(correction(rect.left, rect.right, width), correction(rect.top, rect.bottom, height));
    }

    /**
     * Returns the shift along one axis. Smaller image: start 10, end 110, size 200 gives
     * (200-100)/2-10 = 40, moving it to 50..150. Larger with a gap at the start: 20..520 in 400
     * gives -20. Larger with a gap at the end: -300..200 in 400 gives 200. An image that covers
     * the view gives 0.
     */
    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
