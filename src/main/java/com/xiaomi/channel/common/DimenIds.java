/*
 * Copies two R.dimen ids into constants of the same names.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Dimension resource ids used by the common library.
 */
public final class DimenIds {
    public static final int pull_refresh_trigger_height = R.dimen.pull_refresh_trigger_height;
    public static final int refreshing_header_height = R.dimen.refreshing_header_height;
}
