/*
 * Once a second after the punch is acked, judges the new path from counters that the read thread
 * and the heartbeat sender keep on the HolePuncher. A dead path reports failure and stops the
 * puncher. A path that has both received and had acked at least 20 keep-alives goes to
 * switchToConnection. Otherwise the check reposts itself.
 */
package com.duowan.mobile.p2p;

import com.duowan.mobile.util.YYLogger;

class ConnCheckTask implements Runnable {
    final HolePuncher owner;

    ConnCheckTask(HolePuncher puncher) {
        this.owner = puncher;
    }

    @Override
    public void run() {
        YYLogger.verbose("yy-p2p", "p2p heartbeat balance count=" + owner.pendingHeartbeats +
                ",lastRecv=" + owner.lastRecvTime);
        long now = System.currentTimeMillis();
        // pendingHeartbeats is heartbeats sent minus acks received; a lastRecvTime of 0 means no
        // keep-alive yet, so the 5-second silence rule is skipped.
        if (owner.pendingHeartbeats > 10 || (owner.lastRecvTime != 0 &&
                (now - owner.lastRecvTime > 5000))) {
            owner.connOk = false;
        } else {
            owner.connOk = true;
        }
        if (!owner.connOk) {
            owner.listener.onPunchFailed();
            YYLogger.warn("yy-p2p", "conn check failed, closing.");
            owner.stop();
        } else {
            if (owner.keepAliveRecvCount >= 20 && owner.keepAliveAckCount >= 20) {
                YYLogger.info("yy-p2p", "p2p conn check OK!");
                owner.switchToConnection();
            } else {
                owner.handler.postDelayed(owner.connCheckTask, 1000);
            }
        }
    }
}
