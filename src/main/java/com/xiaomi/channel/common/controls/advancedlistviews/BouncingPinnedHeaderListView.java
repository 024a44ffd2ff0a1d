/*
 * Adds nothing to BouncingListView: each constructor hands its arguments unchanged to the matching
 * superclass constructor, so all bouncing and drawing comes from the parent.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bouncing list of the conversation screen, whose adapter is a PinnedHeaderAdapter. No caller
 * sets a pinned header view on it, so it bounces and draws its background as BouncingListView.
 */
public class BouncingPinnedHeaderListView extends BouncingListView {

    public BouncingPinnedHeaderListView(Context context) {
        super(context);
    }

    /**
     * The form a layout inflater calls when the view is declared in XML.
     */
    public BouncingPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BouncingPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
