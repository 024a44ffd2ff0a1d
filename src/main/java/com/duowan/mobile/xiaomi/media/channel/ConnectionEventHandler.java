/*
 * Passes transport events from the data channel to the listeners held by one MediaChannel. When a
 * link closes, the channel's broken listener is called if one is set. Each received packet goes
 * first to the handler registered for its type and then to the current listener, so one packet can
 * reach two listeners.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.xiaomi.utils.MediaLog;

final class ConnectionEventHandler implements ChannelListener {
    final MediaChannel channel;

    ConnectionEventHandler(MediaChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onTcpClosed() {
        MediaLog.logDebug(this, "Tcp connection broken");
        if (this.channel.brokenListener != null) {
            this.channel.brokenListener.onTcpBroken();
        }
    }

    @Override
    public void onTcpData(int type, byte[] data) {
        // A type with no registered handler is only logged, and the current listener below is
        // still called.
        ChannelDataListener cb = this.channel.callbacks.getHandler(type);
        if (cb != null) {
            cb.onData(data, true);
        } else {
            MediaLog.logDebug(this, "yy protocol " + type + " missing handler");
        }

        cb = this.channel.callbacks.getCurrent();
        if (cb != null) {
            cb.onData(data, true);
        }
    }

    @Override
    public void onUdpClosed() {
        MediaLog.logDebug(this, "Udp connection broken");
        if (channel.brokenListener != null) {
            channel.brokenListener.onUdpBroken();
        }
    }

    @Override
    public void onUdpData(int type, byte[] data) {
        // The UDP path matches the TCP one, except that onData gets false.
        ChannelDataListener cb = this.channel.callbacks.getHandler(type);
        if (cb != null) {
            cb.onData(data, false);
        } else {
            MediaLog.logDebug(this, "yy protocol " + type + " missing handler");
        }

        cb = this.channel.callbacks.getCurrent();
        if (cb != null) {
            cb.onData(data, false);
        }
    }
}
