/*
 * Logs in over UDP on the UDP thread and decides what follows. On success it starts the UDP
 * heartbeat, records the port, resends the audio state, enters UDP mode, reports 901, resets the
 * retry and port counters and schedules statistics. On failure it posts another UDP attempt while
 * unused UDP ports remain. Once all are used, it hands over to TcpConnectTask if TCP fallback is
 * allowed and the channel is alive; otherwise it reports 903.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.channel.SessionState;
import com.duowan.mobile.xiaomi.utils.MediaLog;

class UdpLoginTask implements Runnable {

    final MediaConnector connector;

    UdpLoginTask(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        if (this.connector.running) {
            YYLogger.info("yy-debug", "udp login starts...");
            connector.printLog("Udp login START");
            SessionState udpResult = this.connector.mClient.loginUdp(this.connector.mCurrentAddress, this.connector.uid, this.connector.sid, this.connector.cookie, this.connector.timestamp);
            if (udpResult.isLoggedIn()) {
                // The heartbeat is scheduled before the 901 report, so its first ping is already
                // pending when listeners hear of success.
                this.connector.startUdpHB();
                this.connector.mClient.stopChannel();
                this.connector.udpConnected = true;
                this.connector.udpPort = udpResult.getUdpResult();
                this.connector.switchAudio(this.connector.audioEnable);
                // Mode is set after switchAudio has been posted to the TCP thread; that post does
                // not depend on the mode.
                this.connector.mConnMode = MediaConnector.UDP_MODE;
                YYLogger.info("yy-debug", "udp login success!");
                connector.printLog("Udp login Success, report to connectionManager");

                if (connector.mConnectStatusChangeHandler != null) {
                    // 901: 登录成功
                    connector.mConnectStatusChangeHandler.onConnStatusChange(901, this.connector.mCurrentAddress);
                }
                this.connector.mClient.switchDataChannel(this.connector.uid, this.connector.sid, true);
                this.connector.udpRetryTimes = 0;
                this.connector.mCurrentAddress.resetTcpPortsUsedCount();
                this.connector.mCurrentAddress.resetUdpPortsUsedCount();
                // Statistics start on the UDP handler here, but each later run reposts on the TCP
                // handler.
                this.connector.mUdpHandler.postDelayed(this.connector.mMediaStaticTask, 60000L);
                return;
            }
            this.connector.udpRetryTimes++;
            // A three-way choice. For example, with ports left it retries at once; with none left
            // and either connectTcp false or the channel not alive, it reports 903.
            if (this.connector.mCurrentAddress.allUdpPortsUsed() &&
                    this.connector.mClient.isChannelAlive() && this.connector.connectTcp) {
                YYLogger.error("yy-debug", "Udp login all failed. start tcp login now");
                MediaLog.logVerbose(this, "Udp login all failed. start tcp login now");
                this.connector.mTcpHandler.post(this.connector.mTcpConnectTask);
                // Clears the UDP usage count after the TCP attempt is posted.
                this.connector.mCurrentAddress.resetUdpPortsUsedCount();
            } else if (!this.connector.mCurrentAddress.allUdpPortsUsed()) {
                YYLogger.error("yy-debug", "Udp login FAIL times = " + this.connector.udpRetryTimes + " start next udp login now.");
                MediaLog.logDebugWithSource(this, "Udp login FAIL times = " + this.connector.udpRetryTimes + " start next udp login now.");
                // Reposted with no delay, so attempts follow back to back on the UDP thread.
                this.connector.mUdpHandler.post(this.connector.mUdploginTask);
            } else {
                MediaLog.logErrorWithSource(this, "udp login fail, ports used out, notify CONNECT_FAIL!");
                if (this.connector.mConnectStatusChangeHandler != null) {
                    // 903: 连接失败
                    this.connector.mConnectStatusChangeHandler.onConnStatusChange(903, this.connector.mCurrentAddress);
                }
            }
        }
    }
}
