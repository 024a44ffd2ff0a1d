/*
 * Runs the TCP heartbeat chain on the TCP thread. Each run counts a miss, sends a ping and reposts
 * itself after the channel's TCP interval. PingResDataHandler resets the count on every TCP reply.
 * A run that takes the count above two posts a 903 report instead, and the chain ends. The chain
 * also ends when a ping cannot be sent.
 */
package com.duowan.mobile.xiaomi.media;

class TcpHBTask implements Runnable {

    final MediaConnector connector;

    TcpHBTask(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        if (this.connector.running) {
            this.connector.mTcpHeartBeatCount = this.connector.mTcpHeartBeatCount + 1;
            // For example, after startTcpHB sets 0, runs one and two send pings. If no reply has
            // reset the count, run three makes it 3 and posts 903.
            if (this.connector.mTcpHeartBeatCount > 2) {
                this.connector.printLog("TCP Connect broken, RECEIVE ERROR");
                if (this.connector.running) {
                    this.connector.mTcpHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connector.printLog("Tcp Broken");
                            if (connector.mConnectStatusChangeHandler != null) {
                                // 903: 连接失败
                                connector.mConnectStatusChangeHandler.onConnStatusChange(903, connector.mCurrentAddress);
                            }
                        }
                    });
                    return;
                }
                return;
            }
            // A failed send ends the chain without any report.
            if (!this.connector.mClient.sendPing(this.connector.uid, this.connector.sid, this.connector.timestamp)) {
                this.connector.printLog("TCP connect broken, SEND ERROR");
                return;
            } else {
                this.connector.printLog("TCP heart beat send");
                this.connector.mTcpHandler.postDelayed(this, this.connector.mClient.getTcpTimestamp());
            }
        }

    }
}
