/*
 * Copies R.anim ids into constants so library code can refer to them by these names.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Animation resource ids used by the common library.
 */
public final class AnimIds {
    public static final int flip_down = R.anim.flip_down;
    public static final int flip_up = R.anim.flip_up;
}
