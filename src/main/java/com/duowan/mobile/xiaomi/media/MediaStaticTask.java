/*
 * While the session runs, gathers connection figures from the channel and playback figures from
 * AudioPlayer's static counters every 60 seconds. It packs them into one CompositeStat and sends
 * it through the channel. Byte rates and the played, loss and discard counts are deltas since the
 * previous run, kept in the prev fields. Packet totals and the jitter length are sent as read. The
 * task reposts itself on the TCP handler, so the chain stops only on a run that finds running
 * false.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.net.MarshallableHolder;
import com.duowan.mobile.stats.AudioConStats;
import com.duowan.mobile.stats.CompositeStat;
import com.duowan.mobile.stats.PlayStat;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.nio.ByteBuffer;

class MediaStaticTask implements Runnable {
    private AudioConStats mConStat;
    private PlayStat mPlayStat;

    /**
     * Time of the previous gather. The gap between gathers is the divisor for the byte-rate
     * deltas.
     */
    private long mLastTime;

    private int prevVoicePlayNum;
    private int prevVoiceLossNum;
    private int prevVoiceDiscardNum;//记录上次总数

    private int prevRecvBytes;
    private int prevSendBytes;
    final MediaConnector connector;

    MediaStaticTask(MediaConnector connector) {
        this.connector = connector;
        this.mConStat = new AudioConStats();
        this.prevVoicePlayNum = 0;
        this.prevVoiceLossNum = 0;
        this.prevVoiceDiscardNum = 0;
        this.mPlayStat = new PlayStat();
    }

    private void gatherCon() {
        long curTime = System.currentTimeMillis();
        // Milliseconds since the last gather. mLastTime is then moved forward for the next run.
        int prevInterval = (int) (curTime - this.mLastTime);
        this.mLastTime = curTime;
        // Sums the TCP and UDP totals as the connector's getters report them.
        int curSendBytes = this.connector.getTcpWriteBytesTotal() + this.connector.getUdpWriteBytesTotal();
        int curRecvBytes = this.connector.getTcpReadBytesTotal() + this.connector.getUdpReadBytesTotal();
        // Rate in bits per second, using long math. For example, 15000 bytes over 60000 ms gives
        // 15000*8*1000/60000 = 2000.
        this.mConStat.sendCodeRate = (int) (((long) (curSendBytes - this.prevSendBytes) * 8) * 1000 / prevInterval);
        this.mConStat.recvCodeRate = (int) (((long) (curRecvBytes - this.prevRecvBytes) * 8) * 1000 / prevInterval);
        this.prevSendBytes = curSendBytes;
        this.prevRecvBytes = curRecvBytes;
        this.mConStat.pktSendTotal = this.connector.mClient.getSendIndex();
        this.mConStat.pktRecvTotal = this.connector.mClient.getLastActive();
        int packetCount = this.connector.mClient.getPacketCount();
        int byteCount = this.connector.mClient.getByteCount();
        // Sent-all is the packet count plus byteCount, which ResendVoiceHandler raises by one for
        // each resend. The no-duplicate figure is the packet count alone.
        this.mConStat.pktDataSendAll = packetCount + byteCount;
        this.mConStat.pktDataSendNoDup = packetCount;
        // The two locals are reused for AudioPlayer's received and duplicate totals. Received
        // without duplicates is their difference: for example, 1000 received with 40 duplicates
        // gives 960.
        packetCount = AudioPlayer.StatVoiceAllNum.get();
        byteCount = AudioPlayer.StatVoiceDupNum.get();
        this.mConStat.pktDataRecvAll = packetCount;
        this.mConStat.pktDataRecvNoDup = packetCount - byteCount;
    }

    private void gatherPlay() {
        int totalPlay = AudioPlayer.StatPlayNum.get();
        int totalLoss = AudioPlayer.StatLossNum.get();
        int totalDisCard = AudioPlayer.StatDiscardNum.get();
        // Each figure is this period's count, the current total minus the total saved on the last
        // run. For example, 5000 played now and 2000 last time gives 3000.
        this.mPlayStat.played = totalPlay - this.prevVoicePlayNum;
        this.mPlayStat.loss = totalLoss - this.prevVoiceLossNum;
        this.mPlayStat.discard = totalDisCard - this.prevVoiceDiscardNum;
        this.prevVoicePlayNum = totalPlay;
        this.prevVoiceLossNum = totalLoss;
        this.prevVoiceDiscardNum = totalDisCard;
        // Jitter length is a current reading, not a delta.
        this.mPlayStat.jitterLen = AudioPlayer.StatJitterLen.get();
    }

    @Override
    public void run() {
        MediaLog.logDebug(this, "Send MediaStatic Task run");
        if (this.connector.running) {
            gatherCon();
            gatherPlay();
            CompositeStat stat = new CompositeStat();
            stat.addChild(this.mConStat);
            stat.addChild(this.mPlayStat);
            YYLogger.debug("yy-media", this.mConStat.toString());
            YYLogger.debug("yy-media", this.mPlayStat.toString());
            MarshallableHolder<CompositeStat> holder = new MarshallableHolder<>();
            holder.payload = stat;

            // The buffer is sized exactly from holder.size() before the write fills it.
            byte[] data = new byte[holder.size()];
            holder.write(ByteBuffer.wrap(data));
            this.connector.mClient.sendData(data);
            // Reposts through the connector's field, which holds this same instance.
            this.connector.mTcpHandler.postDelayed(this.connector.mMediaStaticTask, 60000L);
        }
    }
}
