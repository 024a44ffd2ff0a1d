/*
 * Copies one R.dimen id into a constant.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Dimension resource ids.
 */
public final class DimenResources {
    public static final int input_bottom_padding = R.dimen.input_bottom_padding;
}
