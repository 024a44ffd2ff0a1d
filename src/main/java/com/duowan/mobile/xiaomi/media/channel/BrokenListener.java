/*
 * Notified by the channel's event handler when its TCP or UDP link closes.
 */
package com.duowan.mobile.xiaomi.media.channel;

public interface BrokenListener {
    void onTcpBroken();

    void onUdpBroken();
}
