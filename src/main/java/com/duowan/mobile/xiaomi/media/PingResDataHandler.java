/*
 * Handles heartbeat replies on both transports. A reply zeroes the miss counter of the transport
 * it arrived on, which is the counter that TcpHBTask or UdpHBTask increments. UDP replies also
 * carry uplink send and receive counts. A reply whose stampc is earlier than now adds one
 * round-trip sample and reports it to the channel.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;

/** MS S SLAVE心跳反馈*/
class PingResDataHandler implements ChannelDataListener {
    final MediaConnector connector;

    PingResDataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        MediaProto.PingRes res = new MediaProto.PingRes();
        if (res.parse(data)) {
            if (isViaTcp) {
                this.connector.mTcpHeartBeatCount = 0;
            } else {
                this.connector.mUdpHeartBeatCount = 0;
                // Overwritten, not added. The getters return and zero these values.
                this.connector.ulVoiceSendCount = res.upLinkSend;
                this.connector.ulVoiceRecvCount = res.upLinkRecv;
            }
            int curTime = (int) System.currentTimeMillis();
            if (res.stampc < curTime) {
                this.connector.rttMSCount++;
                this.connector.rttMS = this.connector.rttMS + ((int) (System.currentTimeMillis() - ((long) res.stampc)));
                // psudoRtt and delay are both now minus stampc in int milliseconds, so the two
                // values sent are nearly equal.
                int psudoRtt = (int) System.currentTimeMillis() - res.stampc;
                int delay = curTime - res.stampc;
                this.connector.mClient.sendMediaProxyRtt(this.connector.subSid, this.connector.uid, psudoRtt, delay);
            }
        }
    }
}
