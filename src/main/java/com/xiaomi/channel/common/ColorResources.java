/*
 * Copies one R.color id into a constant.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Color resource ids.
 */
public final class ColorResources {
    public static final int graffiti_background = R.color.graffiti_background;
}
