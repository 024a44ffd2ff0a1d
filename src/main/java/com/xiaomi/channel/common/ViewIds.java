/*
 * Republishes two view ids from the generated R class as package constants.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * View and dimension resource ids.
 */
public final class ViewIds {
    public static final int image = R.id.image;
    public static final int label = R.id.label;
}
