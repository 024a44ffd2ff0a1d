/*
 * Exposes the FriendListSystemItemView attribute array of the generated R class from this package.
 */
package com.xiaomi.resources;

import com.xiaomi.channel_mface.R;

/**
 * Attribute arrays of the custom views.
 */
public final class Styleable {
    public static final int[] FriendListSystemItemView = R.styleable.FriendListSystemItemView;
}
