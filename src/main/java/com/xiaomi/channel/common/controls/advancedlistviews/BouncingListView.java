/*
 * Adds a header to the list whose height comes from its layout params: it rests at headerHeight
 * and grows while the list is pulled down at its top. onTouchEvent moves the header height during
 * the drag and reports the extra to the PullDownListener. On release it records pullDistance, sets
 * headerState to 1 and posts message 0 to BounceHandler, which shares these fields to shrink the
 * header back. Every change of header, hiding included, first removes pending message 0 so a
 * running bounce does not overwrite the new height. A background set through setListBackground is
 * drawn under the rows and does not scroll with them.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose first row is a picture header: pulling the list down at its top stretches the
 * header, and on release BounceHandler brings it back to its resting height.
 */
public class BouncingListView extends ListView {
    /** Finger travel per pixel of header growth */
    private static final float PULL_FACTOR = 2.0f;

    FrameLayout headerContainer;
    private ImageView headerImage;
    private View headerContent;
    /** Resting height of the header */
    int headerHeight = 0;
    /** How far the header was pulled when the finger left it */
    int pullDistance = 0;
    /** Divisor of the next bounce step; see BounceHandler */
    int headerState = 1;
    /**
     * Runs on the thread that builds the view. Only message 0 is sent and removed here.
     */
    final Handler pullHandler = new BounceHandler(this);

    private PullDownListener pullDownListener;
    private Drawable listBackground;
    private float lastTouchY;
    private boolean pulling;
    private boolean headerHidden;

    public BouncingListView(Context context) {
        super(context);
        init(context);
    }

    public BouncingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BouncingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The header is as tall as it rests or is pulled, whatever its picture's size.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height,
                        MeasureSpec.EXACTLY));
            }
        };
        // The header starts 0 px tall, so nothing shows until setHeaderContent gives it a height.
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerContainer.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Not selectable, so taps on the header are not list item clicks.
        addHeaderView(headerContainer, null, false);
    }

    /**
     * Told how far the header is pulled beyond its resting height.
     */
    public interface PullDownListener {
        void onPullDistanceChanged(int offset);
    }

    public void setPullDownListener(PullDownListener listener) {
        pullDownListener = listener;
    }

    /**
     * Shows drawable in the header, resting at height, with content (or nothing when null) laid
     * over it as its own layout params say.
     */
    public void setHeaderContent(Drawable drawable, int height, View content) {
        headerImage.setImageDrawable(drawable);
        // The same content passed again is left in place rather than removed and added back.
        if (headerContent != content) {
            if (headerContent != null) {
                headerContainer.removeView(headerContent);
            }
            if (content != null) {
                // The content is taken out of any earlier parent first, because a view can have
                // only one parent.
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                headerContainer.addView(content);
            }
            headerContent = content;
        }
        headerHeight = height;
        pullHandler.removeMessages(0);
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // A hidden header keeps height 0 but remembers the new resting height for showHeader.
        lp.height = headerHidden ? 0 : height;
        headerContainer.setLayoutParams(lp);
    }

    /**
     * Replaces the picture of the header, keeping its height and content.
     */
    public void setWallpaperDrawable(Drawable drawable) {
        headerImage.setImageDrawable(drawable);
    }

    /**
     * Takes the header out of the list, e.g. while searching; the list can then not be pulled.
     */
    public void hideHeader() {
        headerHidden = true;
        // Stops a running bounce, which would otherwise give the hidden header a height again.
        pullHandler.removeMessages(0);
        headerContainer.setVisibility(View.GONE);
        // The height is also set to 0, since the header keeps its list slot while gone.
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = 0;
        headerContainer.setLayoutParams(lp);
    }

    /**
     * Puts the header back at its resting height.
     */
    public void showHeader() {
        headerHidden = false;
        headerContainer.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // Restores headerHeight without touching any pull or bounce state.
        lp.height = headerHeight;
        headerContainer.setLayoutParams(lp);
    }

    /**
     * Sets the background that stays still behind the scrolling rows.
     */
    public void setListBackground(Drawable drawable) {
        listBackground = drawable;
        invalidate();
    }

    private boolean isAtTop() {
        // An empty list never counts as at its top, so it cannot be pulled.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                pulling = false;
                // A new touch stops a running bounce, so the finger picks the header up at its
                // current height.
                pullHandler.removeMessages(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                // dy is measured from the previous move, not from the down, so each step adds only
                // its own change.
                lastTouchY = event.getY();
                // Once pulling, moves keep acting on the header even after the list's first row
                // has scrolled off, until the extra is pushed back to 0.
                if (!headerHidden && (pulling || (dy > 0 && isAtTop()))) {
                    // The current extra plus half the step. E.g. resting height 300, height 340
                    // and dy 20 give 40 + 10 = 50, so height 350.
                    int extra = lp.height - headerHeight + (int) (dy / PULL_FACTOR);
                    if (extra <= 0) {
                        // Pushed back to rest: the list scrolls normally again.
                        extra = 0;
                        pulling = false;
                    } else {
                        pulling = true;
                    }
                    lp.height = headerHeight + extra;
                    headerContainer.setLayoutParams(lp);
                    if (pullDownListener != null) {
                        pullDownListener.onPullDistanceChanged(extra);
                    }
                    if (pulling) {
                        // Consuming the move keeps the list from scrolling while the header is
                        // being stretched.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with the header stretched starts a bounce, whether or not pulling is
                // still set.
                if (lp.height > headerHeight) {
                    pullDistance = lp.height - headerHeight;
                    headerState = 1;
                    pullHandler.sendEmptyMessage(0);
                }
                if (pulling) {
                    pulling = false;
                    // The list never saw the drag, so it must not take the release as a tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (listBackground != null) {
            // The bounds are set on every draw to the whole view, so the background fills it and
            // stays still as the rows scroll.
            listBackground.setBounds(0, 0, getWidth(), getHeight());
            listBackground.draw(canvas);
        }
        // Children are drawn after the background, so the rows lie on top of it.
        super.dispatchDraw(canvas);
    }
}
