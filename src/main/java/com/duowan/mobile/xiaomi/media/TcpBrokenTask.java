/*
 * Run through MediaClientBrokenMonitor, whose connector field it reads. It only reports status 903
 * with the current address, and only if a status listener is set.
 */
package com.duowan.mobile.xiaomi.media;

class TcpBrokenTask implements Runnable {
    final MediaClientBrokenMonitor monitor;

    TcpBrokenTask(MediaClientBrokenMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        this.monitor.connector.printLog("Tcp Broken");
        if (this.monitor.connector.mConnectStatusChangeHandler != null) {
            // 903: 连接失败
            this.monitor.connector.mConnectStatusChangeHandler.onConnStatusChange(903, this.monitor.connector.mCurrentAddress);
        }
    }
}
