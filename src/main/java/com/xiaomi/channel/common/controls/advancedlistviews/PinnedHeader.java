/*
 * Keeps a header view that is not a child of its list and places it by hand. measure and layout
 * follow the list's own passes, update picks hidden, pinned or pushed-up from the wrapped
 * PinnedHeaderAdapter, and draw paints the view over the rows at its laid-out top. draw obeys the
 * visible flag, which only update and setEnabled set; the view's own visibility is set alongside
 * it. update relies on the headerWidth and headerHeight cached by measure.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The pinned header of one list: asks the list's PinnedHeaderAdapter for the state of the first
 * visible position and places, measures and draws the header view over the list.
 */
class PinnedHeader {
    private final ListView listView;
    View headerView;
    boolean visible;
    boolean enabled = true;
    /** Visibility the header view takes while the adapter reports no header */
    int hiddenVisibility = View.GONE;
    private int headerWidth;
    private int headerHeight;

    PinnedHeader(ListView listView) {
        this.listView = listView;
    }

    void setView(View view) {
        headerView = view;
        // A new view has to be measured before it can be placed, so a layout pass is asked for.
        listView.requestLayout();
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Hides the header at once; turning it back on shows nothing until the next update.
            visible = false;
        }
        listView.invalidate();
    }

    private PinnedHeaderAdapter getAdapter() {
        ListAdapter adapter = listView.getAdapter();
        // A list with header or footer views wraps its adapter, so the PinnedHeaderAdapter is
        // looked for inside the wrapper.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (headerView != null) {
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                        ListView.LayoutParams.WRAP_CONTENT));
            }
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Exactly the list's width, and an unbounded height so the header takes its natural
            // height.
            headerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    void layout() {
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            // Runs after the list's own layout, so the first child that the pushed-up case reads
            // is already in place.
            update(listView.getFirstVisiblePosition());
        }
    }

    /**
     * Sets the header for the list position that shows first: hidden, at the top, or pushed up
     * by as much as the bottom of the first row has gone under the header's height.
     */
    void update(int position) {
        PinnedHeaderAdapter adapter = getAdapter();
        if (headerView == null || !enabled || adapter == null) {
            visible = false;
            return;
        }
        int state = adapter.getPinnedHeaderState(position);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                visible = false;
                headerView.setVisibility(hiddenVisibility);
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(headerView, position, 255);
                // Laying out only when the top moved avoids a relayout on every scroll step.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerView.setVisibility(View.VISIBLE);
                visible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = listView.getChildAt(0);
                int y = 0;
                int alpha = 255;
                if (firstView != null && headerHeight > 0) {
                    int bottom = firstView.getBottom();
                    // Example: headerHeight 40 and a first row ending at 30 give y = -10 and alpha
                    // 255 * 30 / 40 = 191; a row ending at 40 or lower leaves the header at the
                    // top, fully opaque.
                    if (bottom < headerHeight) {
                        y = bottom - headerHeight;
                        alpha = 255 * (headerHeight + y) / headerHeight;
                    }
                }
                adapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerView.setVisibility(View.VISIBLE);
                visible = true;
                break;
        }
        listView.invalidate();
    }

    void draw(Canvas canvas) {
        if (visible && headerView != null) {
            canvas.save();
            // The header view draws from its own origin, so the canvas is moved to its top, above
            // 0 while it is pushed up.
            canvas.translate(0, headerView.getTop());
            headerView.draw(canvas);
            canvas.restore();
        }
    }
}
