/*
 * Callback through which a broken packet channel is reported to its handler.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.transport.PacketNetChannel;

public interface ConnectionBreakListener {
    public void onConnBreak(PacketNetChannel connection);
}
