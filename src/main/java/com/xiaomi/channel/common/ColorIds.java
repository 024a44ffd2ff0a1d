/*
 * Copies R.color ids into constants so library code can use them by name.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Color resource ids.
 */
public final class ColorIds {
    public static final int tab_text_normal = R.color.tab_text_normal;
    public static final int tab_text_selected = R.color.tab_text_selected;
}
