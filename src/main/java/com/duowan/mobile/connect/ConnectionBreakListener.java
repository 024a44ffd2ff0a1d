package com.duowan.mobile.connect;

import com.duowan.mobile.transport.NetChannel2;

/**
 * Told when a channel breaks, along with that channel.
 */
public interface ConnectionBreakListener {
    public void onConnBreak(NetChannel2 connection);
}
