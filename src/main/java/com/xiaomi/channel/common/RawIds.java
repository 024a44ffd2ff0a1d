/*
 * Republishes the two background raw resource ids from the generated R class, the same ids
 * LogConfigRes also holds.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Raw resource ids.
 */
public final class RawIds {
    public static final int defaultWhBackground = R.raw.default_wh_background;
    public static final int defaultWwBackground = R.raw.default_ww_background;
}
