/*
 * When run while the connector is still running, points the client at the current address and
 * restarts the slave-server check chain on the UDP handler.
 */
package com.duowan.mobile.xiaomi.media;

/**
 * Starts watching a slave server: opens UDP to the connector's address, lets the UDP reader run
 * and starts the SlaveMSCheckTask chain, which fails over as the checks go unanswered.
 */
class StartCheckTask implements Runnable {
    final MediaConnector connector;

    StartCheckTask(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        if (this.connector.running) {
            this.connector.printLog("Start slave MS check");
            // Reset so the new chain starts counting from zero.
            this.connector.mCheckCount = 0;
            this.connector.mClient.connectTo(this.connector.mCurrentAddress);
            this.connector.mClient.stopChannel();
            // Removing first leaves a single check chain even if one was already queued.
            this.connector.mUdpHandler.removeCallbacks(this.connector.mSlaveMSCheckTask);
            this.connector.mUdpHandler.post(this.connector.mSlaveMSCheckTask);
        }
    }
}
