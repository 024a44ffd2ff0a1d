/*
 * Resets UDP state after a UDP break and restarts UDP login. It removes the pending heartbeat,
 * clears the port and the connected flag, then posts the login task on the UDP thread.
 */
package com.duowan.mobile.xiaomi.media;

class UdpBrokenTask implements Runnable {
    final MediaClientBrokenMonitor monitor;

    UdpBrokenTask(MediaClientBrokenMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        this.monitor.connector.printLog("Udp Connection broken");
        this.monitor.connector.mUdpHandler.removeCallbacks(this.monitor.connector.mUdpHBTask);
        this.monitor.connector.udpPort = 0;
        this.monitor.connector.udpConnected = false;
        this.monitor.connector.printLog("Udp connection broken, try reconnect ");
        this.monitor.connector.mUdpHandler.post(this.monitor.connector.mUdploginTask);
    }
}
