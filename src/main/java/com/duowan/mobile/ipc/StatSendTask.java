/*
 * Posted by RateController on its handler, this task sends the current average of the local
 * samples to the peer. It logs every field, wraps the average as the payload of a packet with code
 * 1 and passes it with the stored flags to the stats holder's sendP2pCommand. When no average
 * exists yet, nothing is logged or sent.
 */
package com.duowan.mobile.ipc;

import com.duowan.mobile.net.protocol.HeaderedPacket;
import com.duowan.mobile.net.protocol.StatAccumulator;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

class StatSendTask implements Runnable {
    final RateController owner;
    /**
     * Forwarded unchanged to sendP2pCommand; RateController.postStat passes -1.
     */
    final int flags;

    StatSendTask(RateController owner, int flags) {
        this.owner = owner;
        this.flags = flags;
    }

    @Override
    public void run() {
        // Read when the task runs, so the average can include samples pushed after the task was
        // posted.
        StatAccumulator localStat = owner.localStats.getAverage();
        if (localStat != null) {
            YYLogger.verbose("yy-control", "sendStat capture=" + localStat.sendRate + ", play=" + localStat.recvRate + ", codeRate=" + localStat.sendCount +
                     ", iFrameVal=" + localStat.recvCount + ", playPktLoss=" + localStat.lossRatio + ", playFrameLoss=" + localStat.delayMean +
                     ", linkPktLoss=" + localStat.delayVar + ", upResend=" + localStat.jitter + ", downResend=" + localStat.qualityScore +
                     ", audioResend=" + localStat.trendValue + ", rto=" + localStat.pktCount + ", playPktCodeRate=" + localStat.pktDupCount +
                     ", sendPktCodeRate=" + localStat.pktDataDupCount + ", recvPktCodeRate=" + localStat.pktDataCount + ", sendWindowSize=" + localStat.pktLostCount);

            HeaderedPacket packet = new HeaderedPacket();
            packet.code = 1;
            packet.payload = localStat;
            ConnectionHub.getStatsHolder().sendP2pCommand(packet, flags);
        }
    }
}
