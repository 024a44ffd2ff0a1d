/*
 * Handles check replies from the slave media server. A parsed reply clears the connector's count
 * of unanswered checks. When the reply's stampc is earlier than now, it also adds one sample to
 * the slave round-trip totals.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.MediaLog;

/** 收到Check Res */
class CheckResDataHandler implements ChannelDataListener {
    final MediaConnector connector;

    CheckResDataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.CheckRes res = new MediaProto.CheckRes();
        if (res.parse(data)) {
            MediaLog.logDebug(this, "received check res");
            // Resetting to 0 stops SlaveMSCheckTask from reaching its limit of more than three
            // unanswered checks.
            this.connector.mCheckCount = 0;
            int curTime = (int) System.currentTimeMillis();
            // curTime is the millisecond clock cut to int. A stamp that is not earlier adds no
            // sample.
            if (res.stampc < curTime) {
                this.connector.slaveMSCount++;
                this.connector.slaveMSRtt = (int) (this.connector.slaveMSRtt + (System.currentTimeMillis() - ((long) res.stampc)));
            }
        }
    }
}
