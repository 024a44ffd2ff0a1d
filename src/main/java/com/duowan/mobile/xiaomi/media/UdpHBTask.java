package com.duowan.mobile.xiaomi.media;

/**
 * Counts UDP pings without a reply. On the fourth miss it posts a UDP reconnect and the chain ends.
 * The chain also ends early once the channel is in TCP mode.
 */
class UdpHBTask implements Runnable {

    final MediaConnector connector;

    UdpHBTask(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        if (this.connector.running) {
            this.connector.mUdpHeartBeatCount = this.connector.mUdpHeartBeatCount + 1;
            if (this.connector.mUdpHeartBeatCount > 3) {
                this.connector.printLog("Udp connection broken, RECEIVE ERROR");
                if (this.connector.running) {
                    // Posted on the TCP thread, but it removes this task from the UDP handler. The
                    // current run returns without reposting itself, so only a pending run can be
                    // removed.
                    this.connector.mTcpHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            connector.printLog("Udp Connection broken");
                            connector.mUdpHandler.removeCallbacks(connector.mUdpHBTask);
                            connector.udpPort = 0;
                            connector.udpConnected = false;
                            connector.printLog("Udp connection broken, try reconnect now");
                            connector.mUdpHandler.post(connector.mUdploginTask);
                        }
                    });
                }
                return;
            }
            // In TCP mode this returns without rescheduling, so UDP heartbeats stop while TCP is
            // in use.
            if (this.connector.mClient.isTcpMode()) {
                return;
            }
            this.connector.mClient.sendUdpPing(this.connector.uid, this.connector.sid,
                        this.connector.timestamp);
            this.connector.printLog("Udp HB send, put next event");
            this.connector.mUdpHandler.postDelayed(this, this.connector.mClient.getUdpTimestamp());
        }
    }
}
