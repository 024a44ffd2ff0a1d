/*
 * Periodic probe of the slave media server, run on the UDP thread. Each run counts one more
 * unanswered check, and CheckResDataHandler sets that count back to 0. After more than three
 * misses, it reconnects on the current transport, moves from UDP to TCP once all UDP ports are
 * used, or reports 904 once all TCP ports are used. It then sends a check for the active mode and,
 * while running, reposts itself after 3 s in UDP mode or 20 s in TCP mode.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;

/**
 * slave media server优质线路监控
 *
 */
class SlaveMSCheckTask implements Runnable {

    final MediaConnector connector;

    SlaveMSCheckTask(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        if (this.connector.running) {
            // For example, four runs without a reply bring the count to 4, the first value over
            // the limit. Nothing here resets the count, so the reconnect branch runs again on each
            // later run until a reply arrives.
            this.connector.mCheckCount++;
            if (this.connector.mCheckCount > 3) {
                if (connector.mConnMode == MediaConnector.UDP_MODE &&
                        !connector.mCurrentAddress.allUdpPortsUsed()) {
                    connector.mClient.switchDataChannel(connector.uid, connector.sid, false);
                    connector.mClient.connectTo(connector.mCurrentAddress);
                    connector.mClient.stopChannel();
                } else if (connector.mConnMode == MediaConnector.UDP_MODE &&
                        connector.mCurrentAddress.allUdpPortsUsed()) {
                    connector.mClient.switchDataChannel(connector.uid, connector.sid, false);
                    // The mode changes before connectToServer, so this run's send and delay
                    // already use TCP.
                    connector.mConnMode = MediaConnector.TCP_MODE;
                    connector.mClient.connectToServer(connector.mCurrentAddress);
                    connector.mClient.startChannel();
                } else if (connector.mConnMode == MediaConnector.TCP_MODE &&
                        !connector.mCurrentAddress.allTcpPortsUsed()) {
                    connector.mClient.switchDataChannel(connector.uid, connector.sid, true);
                    connector.mClient.connectToServer(connector.mCurrentAddress);
                    connector.mClient.startChannel();
                } else if (connector.mConnMode == MediaConnector.TCP_MODE &&
                        connector.mCurrentAddress.allTcpPortsUsed()) {
                    connector.mClient.switchDataChannel(connector.uid, connector.sid, true);
                    if (connector.mConnectStatusChangeHandler != null) {
                        // 904: tcp端口已全部用尽
                        connector.mConnectStatusChangeHandler.onConnStatusChange(904, connector.mCurrentAddress);
                    }
                }
            }
            // A check goes out only when the mode and the channel state match one of these tests.
            // Otherwise this run sends nothing but still reposts.
            if (connector.mConnMode == MediaConnector.UDP_MODE &&
                    !connector.mClient.isTcpMode()) {
                connector.mClient.sendCheck(connector.uid, connector.sid, connector.timestamp);
                MediaLog.logDebug(this, "udp slave MS check send, put next event");
            } else if (connector.mConnMode == MediaConnector.TCP_MODE &&
                    !connector.mClient.isChannelAlive()) {
                connector.mClient.sendCheckTcp(connector.uid, connector.sid, connector.timestamp);
                MediaLog.logDebug(this, "tcp slave MS check send, put next event");
            }

            int interval = connector.mConnMode == MediaConnector.UDP_MODE ? MediaConnector.UDP_CHECK_INTERVAL : MediaConnector.TCP_CHECK_INTERVAL;
            connector.mUdpHandler.postDelayed(this, interval);
        }
    }
}
