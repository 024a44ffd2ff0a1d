/*
 * Copies one R.dimen id into a constant.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Dimension resource ids.
 */
public final class DimensionIds {
    public static final int default_keyboard_height = R.dimen.default_keyboard_height;
}
