/*
 * Wires a PinnedHeader into the list's measure, layout and draw passes, each after the superclass
 * has done its own work, and paints an optional background first. Outside layout passes the header
 * changes only when updatePinnedHeader is called, so it follows scrolling only as far as a caller
 * passes the first visible position.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pull-down-refresh list that keeps the header of the current section pinned at its top, as
 * its PinnedHeaderAdapter says, and draws a fixed background behind its rows.
 */
public class PinnedHeaderListView extends PullDownRefreshListView {
    private final PinnedHeader pinnedHeader = new PinnedHeader(this);
    private Drawable listBackground;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeader(View view) {
        pinnedHeader.setView(view);
    }

    public void setPinnedHeaderEnabled(boolean enabled) {
        pinnedHeader.setEnabled(enabled);
    }

    /**
     * @param visibility the visibility of the header view while no header is pinned, e.g.
     *            View.INVISIBLE
     */
    public void setPinnedHeaderMode(int visibility) {
        // Takes effect at the next update that finds no header for the position.
        pinnedHeader.hiddenVisibility = visibility;
    }

    /**
     * Sets the background that stays still behind the scrolling rows.
     */
    public void setListBackground(Drawable drawable) {
        listBackground = drawable;
        invalidate();
    }

    /**
     * Sets the pinned header for the first visible list position.
     */
    public void updatePinnedHeader(int position) {
        pinnedHeader.update(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        pinnedHeader.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Must come after super.onLayout: the pushed-up case measures against the first child's
        // new bottom.
        pinnedHeader.layout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (listBackground != null) {
            // Bounds are reset each frame to the view's size, and the background is drawn before
            // the rows in view coordinates, so it does not move as they scroll.
            listBackground.setBounds(0, 0, getWidth(), getHeight());
            listBackground.draw(canvas);
        }
        super.dispatchDraw(canvas);
        // Drawn last so the header covers the rows under it.
        pinnedHeader.draw(canvas);
    }
}
