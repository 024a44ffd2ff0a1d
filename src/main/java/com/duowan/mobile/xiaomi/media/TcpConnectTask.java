/*
 * Logs in to the media server over TCP on the TCP thread, after UdpLoginTask finds every UDP port
 * failed. It reports 902 at the start. On success it installs the broken monitor, starts the
 * channel, resends the audio switch, enters TCP mode, starts the TCP heartbeat, reports 901,
 * stores the port and schedules statistics. On failure it reports 903 only once all TCP ports are
 * used, after resetting both port counters.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.SessionState;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

class TcpConnectTask implements Runnable {

    final MediaConnector connector;

    TcpConnectTask(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.printLog("Tcp Login START");
        MediaLog.logVerbose(this, "##tcp login starts...");

        if (connector.mConnectStatusChangeHandler != null) {
            // 902: tcp登录开始
            connector.mConnectStatusChangeHandler.onConnStatusChange(902, connector.mCurrentAddress);
        }

        long startTs = System.currentTimeMillis();
        // A synchronous call: the TCP thread runs no other task until it returns, and the elapsed
        // time is measured around it.
        SessionState tcpResult = connector.mClient.loginMedia(connector.uid, connector.sid, connector.subSid, connector.cookie, connector.timestamp, connector.cookiekeyver, null, connector.mCurrentAddress);
        if (tcpResult.isLoggedIn()) {
            int timeUsed = (int) (System.currentTimeMillis() - startTs);
            // Any exception while building the log line is caught, so it cannot stop the success
            // steps below.
            try {
                MediaLog.logVerbose(this, "##tcp login success!!");
                MediaLog.logVerbose(this, "Join Channel SUCCESSFUL, use " + timeUsed + " ms IP: " + Utils.intToIpString(tcpResult.getIpInfo().getIP()) + " port " + tcpResult.getTcpResult());
            } catch (Exception e) {
                MediaLog.logDebug(this, "YLog Error");
            }
            // The monitor is installed before startChannel, and the heartbeat starts only after
            // mConnMode becomes TCP.
            connector.mClient.setBrokenListener(connector.mBrokenMonitor);
            connector.mClient.startChannel();
            connector.switchAudio(connector.audioEnable);
            connector.mConnMode = MediaConnector.TCP_MODE;
            connector.startTcpHB();
            if (connector.mConnectStatusChangeHandler != null) {
                // 901: 登录成功
                connector.mConnectStatusChangeHandler.onConnStatusChange(901, connector.mCurrentAddress);
            }
            // The TCP port is stored after the 901 report, so a listener reading getTcpPort during
            // that callback still sees the old value.
            connector.tcpPort = tcpResult.getTcpResult();
            // A successful TCP login clears the TCP port usage count.
            connector.mCurrentAddress.resetTcpPortsUsedCount();
            connector.mTcpHandler.postDelayed(connector.mMediaStaticTask, 60000L);
        } else {
            MediaLog.logVerbose(this, "##tcp login failed!!");
            try {
                int timeUsed = (int) (System.currentTimeMillis() - startTs);

                MediaLog.logErrorWithSource(this, "Join Channel FAIL, use " + timeUsed + " ms " + "IP: "
                        + Utils.intToIpString(tcpResult.getIpInfo().getIP()) + " port " + tcpResult.getTcpResult());

            } catch (Exception e) {
                MediaLog.logDebug(this, "YLog error");
            }

            MediaLog.logVerbose(this, "##tcp all ports used = " + connector.mCurrentAddress.allTcpPortsUsed());
            // If ports remain, nothing is posted: the task neither retries nor reports.
            if (connector.mCurrentAddress.allTcpPortsUsed()) {
                connector.mCurrentAddress.resetTcpPortsUsedCount();
                connector.mCurrentAddress.resetUdpPortsUsedCount();
                if (connector.mConnectStatusChangeHandler != null) {
                    // 903: 连接失败
                    connector.mConnectStatusChangeHandler.onConnStatusChange(903, connector.mCurrentAddress);
                    MediaLog.logVerbose(this, "##tcp all ports used out, notify disconnect!");
                }
            }
        }
    }
}
