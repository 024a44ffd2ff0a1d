/*
 * Callback for marked packets, registered per 4-bit type in CommandDispatcher.
 */
package com.duowan.mobile.net;

import java.nio.ByteBuffer;

public interface RawPacketHandler {
    void handle(ByteBuffer buf);
}
