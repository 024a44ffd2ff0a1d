/*
 * Answers each voice packet count notification with a loss report. It parses the notification and
 * computes how many packets were sent and lost since the previous one. It then writes the encoded
 * report, stamped with the current time and the prober's seqNo, to the active connection.
 */
package com.duowan.mobile.net;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.nio.ByteBuffer;

public class VoicePkgNumHandler implements UriHandler {
    private int lastSendCount;
    private int lastLossCount;

    @Override
    public void handle(ByteBuffer buf, boolean fromUdp) {
        MediaProto.NotifyVoicePkgNum voiceNum = new MediaProto.NotifyVoicePkgNum();
        // Unparsable input returns before the stored counters change, so the next delta also spans
        // the skipped message.
        if (!voiceNum.parse(Utils.toByteArray(buf)))
            return;

        YYLogger.debug("yy-stat", "NotifyPkgNumHandler: sendCount("
            + voiceNum.sendCount + "), uid(" + (voiceNum.uid & 0xffffffffL) + ")");

        // Deltas are taken from the previous call and start from 0; e.g. counts of 100 then 150
        // give 100 then 50.
        int diffSend = voiceNum.sendCount - lastSendCount;
        lastSendCount = voiceNum.sendCount;
        int curLoss = ConnectionHub.getActiveConnection().getLossCount();
        int diffLoss = curLoss - lastLossCount;
        lastLossCount = curLoss;
        byte[] data = MediaProto.toNotifyVoicePkgLoss(diffSend, diffLoss,
            (int) System.currentTimeMillis(), ConnectionHub.getConnProber().seqNo);
        ByteBuffer noticeBuf = ByteBuffer.wrap(data);
        ConnectionHub.getActiveConnection().write(noticeBuf);
    }
}
