/*
 * Moves transport-broken events from the channel onto the handler of the transport that broke,
 * creating a fresh task per event that refers back to this monitor.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.BrokenListener;

/**
 * Broken listener of a connector's channel: a broken transport is handled on that transport's
 * thread, by TcpBrokenTask or UdpBrokenTask.
 */
class MediaClientBrokenMonitor implements BrokenListener {
    final MediaConnector connector;

    MediaClientBrokenMonitor(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onTcpBroken() {
        // Events that arrive after the connector stopped running are dropped rather than queued.
        if (this.connector.running) {
            this.connector.mTcpHandler.post(new TcpBrokenTask(this));
        }
    }

    @Override
    public void onUdpBroken() {
        if (this.connector.running) {
            this.connector.mUdpHandler.post(new UdpBrokenTask(this));
        }
    }
}
