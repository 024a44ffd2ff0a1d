package com.xiaomi.channel.common.controls.advancedlistviews;

import android.view.View;

/**
 * An adapter whose list keeps the header of the section at the top pinned while it scrolls.
 */
public interface PinnedHeaderAdapter {
    /** No pinned header for this position */
    public static final int PINNED_HEADER_GONE = 0;
    /** The pinned header sits at the top of the list */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The position is the last of its section, so its row pushes the header up and out */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * @param position a list position, header views included
     * @return one of the PINNED_HEADER_ states
     */
    int getPinnedHeaderState(int position);

    /**
     * Fills the pinned header for the section of position.
     * 
     * @param alpha 255 for a header at rest, less while it is pushed out
     */
    void configurePinnedHeader(View header, int position, int alpha);
}
