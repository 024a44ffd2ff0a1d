/*
 * Re-exports one drawable resource id from the generated R class.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    /**
     * Same id value as R.drawable.placeholder.
     */
    public static final int placeholder = R.drawable.placeholder;
}
