/*
 * Shared behaviour of a media transport channel whose subclasses do the actual writes. tick drives
 * it: about once a second it decides whether to send a ping, a check or a peer-to-peer ping. It
 * then releases queued frames from the send window at one per 10 ms slot and schedules each for
 * resend. Incoming packets go through handleReceived, which resolves acks into the send window and
 * RTT estimator and parses three kinds of response. Each ping or check sent raises an unanswered
 * counter that any received packet resets; too many unanswered reports the channel broken through
 * ConnectionHub.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.ipc.FrameInfo;
import com.duowan.mobile.net.HeaderInfo;
import com.duowan.mobile.net.HeaderReader;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.net.ShortHeader;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.nio.ByteBuffer;

public abstract class ChannelBase implements NetChannel, PacketNetChannel, FrameRemovalListener, RttProvider {

    /**
     * checkPingBalance reports a break once more than this many pings go unanswered, so on the
     * third in a row; subclasses may change it through getPingLossLimit.
     */
    private static final int PING_LOSS_LIMIT = 2;

    /**
     * Checks and peer-to-peer pings share one counter; the eleventh unanswered one reports a
     * break.
     */
    private static final int CHECK_LOSS_LIMIT = 10;

    /**
     * Minimum gap in milliseconds between peer-to-peer pings sent from tick.
     */
    private static final long P2P_PING_INTERVAL = 5000;

    /**
     * Enables pinging; written by setNoDelay and read from tick, hence volatile.
     */
    private volatile boolean active;

    private volatile boolean checkActive;

    /**
     * Pings sent since the last packet was received. checkPingBalance raises it; handleReceived, a
     * parsed PingRes, setNoDelay and resetCounters zero it.
     */
    private int pingUnanswered;

    private int checkUnanswered;

    /**
     * Sum and count of RTT samples in milliseconds from ping responses; their quotient is the
     * average that getRtt returns and sendP2pPing advertises.
     */
    private int rttSum;

    private int rttCount;

    private long lastPingTime;

    private long lastCheckTime;

    private long lastP2pTime;

    /**
     * Serial of the last peer-to-peer ping; it is pre-incremented, so the first ping carries 1.
     */
    private int p2pSerial;

    /**
     * Peer uplink figures from the last ping response received while isOpen() was false;
     * getSeqNumber and getMaxSize return them.
     */
    private int peerUpLinkSend;

    private int peerUpLinkRecv;
    private volatile boolean heartbeatActive;
    /**
     * Delay of the last frame sent from tick, with maxDelay the largest seen; getBufferCount and
     * getFrameCount return them.
     */
    private int lastDelay;
    private int recvControlCount;
    private long sentBytes;
    /**
     * Counts and bytes of first sends, split by frame version: version 0 goes to the Main pair and
     * the rest to the Other pair. sentCount and sentBytes also include resends.
     */
    private long sentBytesMain;
    private int sentCountMain;
    private long sentBytesOther;
    private int sentCountOther;
    private int recvFlaggedCount;
    private int p2pRespCount;
    private int p2pRttSum;
    private RttEstimator rtt = new RttEstimator();
    private SendWindow sendWindow = new SendWindow(this, this);
    private BufferPool bufferPool = new ChannelBufferPool(this);
    /**
     * Start of the next 10 ms send slot; -1 until the first tick sends.
     */
    private long nextSendTime = -1;
    /**
     * When the once-a-second work last ran; 0 or less forces it on the next tick.
     */
    private long lastSecondTime = -1;
    private int sentCount;
    private int maxInFlight;
    private int maxDelay;
    private int dropCount;
    private int bitrate;

    public boolean sendP2pPing() {
        boolean ret = true;
        // Refuses to send before any ping RTT sample, because the packet carries the average RTT
        // as its single hop value.
        if (rttSum <= 0 || rttCount <= 0) {
            YYLogger.warn("yy-network", "not read to p2p: mRttMS=" + rttSum + ", mRttMSCount=" + rttCount);
            ret = false;
            return ret;
        }
        long timestamp = System.currentTimeMillis();
        FrameInfo frameInfo = ConnectionHub.getConnProber();
        // One hop with id 0 whose value is the average ping RTT; for example, rttSum 300 over 3
        // samples gives 100.
        long[] hopIds = new long[] {
            0
        };
        int[] values = new int[] {
            rttSum / rttCount
        };
        // This local shadows the rttSum field and holds the next serial.
        int rttSum = ++p2pSerial;
        byte[] packet = MediaProto.toP2pPing3(frameInfo.height, frameInfo.width, rttSum, hopIds.length, hopIds, values);
        if (packet == null) {
            YYLogger.error("yy-network", "toP2pPing3 return null");
            ret = false;
            return ret;
        }
        doWrite(ByteBuffer.wrap(packet));
        // A peer-to-peer ping counts against the same unanswered limit as checks.
        checkCheckBalance();
        YYLogger.debug("yy-network", "p2pBeat " + getRemoteAddress());
        // An unconnected channel gets its reply later through handleReceived, so the send time is
        // recorded now. A connected one reads the reply at once and records the time only when it
        // parses as a CheckRes.
        if (!isConnected()) {
            lastP2pTime = timestamp;
        } else {
            ByteBuffer buffer = read();
            if (buffer == null) {
                YYLogger.debug("yy-network", "p2pBeat return null");
                ret = false;
            } else {
                MediaProto.CheckRes res = new MediaProto.CheckRes();
                if (res.parse(Utils.toByteArray(buffer))) {
                    lastP2pTime = timestamp;
                    YYLogger.debug("yy-network", "p2pBeat success");
                } else {
                    YYLogger.error("yy-network", "p2pBeat parse res fail");
                    ret = false;
                }
            }
        }
        return ret;
    }

    private boolean sendRealRtt(int expectRate, int direction, int start, int end) {
        byte[] packet = MediaProto.toMediaProxyRealRtt2(expectRate, direction, start, end);
        return doWrite(ByteBuffer.wrap(packet)) > 0;
    }

    /**
     * Hook run once per second from tick after the periodic sends; it does nothing here.
     */
    protected void onTimeout(long timeNow) {
    }

    private void checkPingBalance() {
        // Counted at send time. With the limit of 2, the third ping with no packet received in
        // between reports the break, and every further unanswered ping reports it again.
        pingUnanswered++;

        if (pingUnanswered > getPingLossLimit()) {
            YYLogger.error("yy-network", "network break because of ping is not balanced, mPingSendMinusRecv = "
                    + pingUnanswered);
            ConnectionHub.getConnCallback().onConnBreak(this);
        }
    }

    private void checkCheckBalance() {
        // Same rule as checkPingBalance, with limit 10, shared by checks and peer-to-peer pings.
        checkUnanswered++;

        if (checkUnanswered > CHECK_LOSS_LIMIT) {
            YYLogger.error("yy-network", "network break because of check is not balanced, mCheckSendMinusRecv = "
                    + checkUnanswered);
            ConnectionHub.getConnCallback().onConnBreak(this);
        }
    }

    private void handlePingRes(ByteBuffer buffer) {
        YYLogger.debug("yy-network", "handlePingRes " + getRemoteAddress());
        MediaProto.PingRes res = new MediaProto.PingRes();
        if (res.parse(Utils.toByteArray(buffer))) {

            pingUnanswered = 0;
            if (!isOpen()) {
                peerUpLinkSend = res.upLinkSend;
                peerUpLinkRecv = res.upLinkRecv;
            }

            // RTT uses the low 32 bits of the clock to match the int stamp echoed back, and a
            // stamp not below now is skipped. For example, stamp 5000 echoed at 5120 adds a 120 ms
            // sample, which is also reported with start and end both 120.
            int timeNow = (int)System.currentTimeMillis();
            if (res.stampc < timeNow) { 
                int curRtt = timeNow - (int)(res.stampc);
                rttCount++;
                rttSum += curRtt;
                FrameInfo frameInfo = ConnectionHub.getConnProber();
                sendRealRtt(frameInfo.height, frameInfo.width, curRtt, curRtt);
            }
        } else {
            YYLogger.warn("yy-network", "parse PingRes fail, len = " + buffer.limit());
        }
    }

    private void handleCheckRes(ByteBuffer buffer) {
        YYLogger.debug("yy-network", "handleCheckRes " + getRemoteAddress());
        MediaProto.CheckRes res = new MediaProto.CheckRes();
        if (res.parse(Utils.toByteArray(buffer))) {
            checkUnanswered = 0;
        } else {
            YYLogger.warn("yy-network", "parse CheckRes fail, len = " + buffer.limit());
        }
    }

    private void handleP2pPingRes(ByteBuffer buffer) {
        YYLogger.debug("yy-network", "handleP2PPingRes " + getRemoteAddress());
        MediaProto.P2pPing3 p2pPing3 = new MediaProto.P2pPing3();
        if (!p2pPing3.parse(Utils.toByteArray(buffer))) {
            return;
        }
        // A reply whose uid equals the prober's width is this client's own ping and is ignored.
        if (p2pPing3.uid == ConnectionHub.getConnProber().width) {
            YYLogger.error("yy-network", "P2pPing3 echo from myself, ignore");
            return;
        }
        String protocolType = "UDP";
        // When isOpen() is true the reply is labelled TCP in the logs, otherwise UDP.
        if (isOpen()) {
            protocolType = "TCP";
        }
        int rtt = 0;
        // The total RTT is the sum of all hop values; each hop id is split only for logging.
        for (int i = 0; i < p2pPing3.values.length; i++) {
            rtt += p2pPing3.values[i];
            long bytes = p2pPing3.hopIds[i];
            // low 4 bytes hold the port, high 4 bytes the ip
            byte[] port = new byte[4];
            // For example, hop id 0x7F00000100001F90 gives port bytes 90 1F 00 00, which read
            // little-endian as 8080.
            port[0] = (byte)(0xFF & (bytes));
            port[1] = (byte)(0xFF & (bytes >> 8));
            port[2] = (byte)(0xFF & (bytes >> 16));
            port[3] = (byte)(0xFF & (bytes >> 24));
            byte[] ip = new byte[4];
            ip[0] = (byte)(0xFF & (bytes >> 32));
            ip[1] = (byte)(0xFF & (bytes >> 40));
            ip[2] = (byte)(0xFF & (bytes >> 48));
            ip[3] = (byte)(0xFF & (bytes >> 56));
            int addrValue = Utils.bytesToIntLittleEndian(ip);
            int portValue = Utils.bytesToIntLittleEndian(port);
            YYLogger.debug("yy-network", "ID" + i + " ip " + Utils.intToIpString(addrValue) + " port " + portValue
                    + " value " + p2pPing3.values[i]);
        }
        // Totals above 10000 ms or below zero are logged as errors and left out of the average
        // that getErrorCount returns.
        if (rtt > 10000 || rtt < 0) {
            YYLogger.error("yy-network", "P2pPing3 ERROR!!! from " + protocolType + " cursid:" + p2pPing3.cursid
                    + " uid:" + p2pPing3.uid + " serial:" + p2pPing3.serial + " rtt:" + rtt);
        } else {
            p2pRespCount++;
            p2pRttSum += rtt;
            YYLogger.debug("yy-network", "P2pPing3 from " + protocolType + " cursid:" + p2pPing3.cursid + " uid:"
                    + p2pPing3.uid + " serial:" + p2pPing3.serial + " rtt:" + rtt);
        }
    }

    @Override
    public int getRetryCount() {
        // Returns the largest RTO computed so far, at least 100, since the estimator only raises
        // its minRto.
        return rtt.getMinRto();
    }

    @Override
    public int getTimeoutCount() {
        // Returns the smallest RTO computed so far, at most 1000, since the estimator only lowers
        // its maxRto.
        return rtt.getMaxRto();
    }

    @Override
    public BufferPool getBufferPool() {
        return bufferPool;
    }

    @Override
    public long getLastActiveTime() {
        // Returns the bytes of first sends of non-zero-version frames counted in tick.
        return sentBytesOther;
    }

    @Override
    public long getCreateTime() {
        // Returns the bytes of first sends of version-0 frames.
        return sentBytesMain;
    }

    @Override
    public int getRoundTrip() {
        // Returns the number of first sends of version-0 frames.
        return sentCountMain;
    }

    @Override
    public long getLastRecvTime() {
        // Returns all bytes written from the send window, resends included.
        return sentBytes;
    }

    private void handleAck(ByteBuffer response) {
        // The ack is read as: checksum is the acked sequence, sessionId the echoed send stamp,
        // type a bitmask of extra acks, and isPlain whether the stamp is valid for RTT.
        ShortHeader shorthdr = ShortHeader.parse(response);
        YYLogger.debug("yy-send", "handleAck seq = " + (int)shorthdr.checksum + " ackTime = " + shorthdr.sessionId + " curtime = " + (int)System.currentTimeMillis() + " isValidTS = " + shorthdr.isPlain());
        int sendTime = sendWindow.checkAckDelay(shorthdr.checksum, shorthdr.sessionId);
                
        // Bit i-1 of type acks the sequence 2*i below, wrapped to 16 bits. For example, seq 100
        // with type 0b101 acks 98 and 94, and seq 1 with bit 0 set acks 65535; these get -1 as
        // their stamp.
        for (int i = 1; i <= 8; ++i) {
            if (0 != (shorthdr.type & (1 << (i-1)))) {
                short ackSeq = (short)((shorthdr.checksum - i * 2) & 0x00000000ffff);
                sendWindow.checkAckDelay(ackSeq, -1);
            }
        }
        // Only valid stamps feed the estimator, with the echoed stamp as send time and
        // checkAckDelay's result as the pending delta.
        if (shorthdr.isPlain()) {
            rtt.onRttSample(shorthdr.sessionId, sendTime);
        }
    }

    protected abstract int doWrite(ByteBuffer bytesToWrite);

    /**
     * 与[多媒体小队]Ping的最大间隔
     */
    protected abstract long getMaxRttInterval();

    /**
     * 与[多媒体小队]Check的最大间隔
     */
    protected abstract long getCheckTimeout();

    @Override
    public void tick() {
        long timeNow = System.currentTimeMillis();
        boolean everySecond = false;
        // The first tick, or any tick more than 1000 ms after the last run, does the once-a-second
        // work.
        if (this.lastSecondTime <= 0) {
            everySecond = true;
            this.lastSecondTime = timeNow;
        } else if (this.lastSecondTime + 1000 < timeNow) {
            everySecond = true;
            this.lastSecondTime = timeNow;
        }

        if(everySecond){
            if (shouldPing(timeNow)) {
                sendPing();
            }
    
            if (shouldCheck(timeNow)) {
                // isReady sends the check packet; its result is ignored here.
                isReady();
            }
    
            if (shouldHeartbeat(timeNow)) {
                sendP2pPing();
            }

            onTimeout(timeNow);
        }

        // Sends at most one frame per elapsed 10 ms slot, catching up after a late tick: with the
        // last slot at 1000 and now at 1035, it runs slots 1000, 1010, 1020 and 1030. The first
        // tick sends one frame and anchors the slots at now.
        while (nextSendTime < timeNow) {
            WindowEntry frameEntry = sendWindow.pollNextFrame();
            if (frameEntry != null) {
                YYLogger.debug("yy-send", "uplink send seq=" + (frameEntry.frame.seq & 0xffff) +", sendCount=" + frameEntry.resendCount + 
                        ", rto=" + getSendWindow() + ", frametype=" + frameEntry.frame.getVersion());
                // Delay is now minus the id that readPrefix returns for this frame, both in low
                // 32-bit milliseconds.
                lastDelay = (int)timeNow - TransportPacket.readPrefix(frameEntry.frame.raw, (int)timeNow, frameEntry.resendCount != 0).id;
                if (maxDelay < lastDelay) {
                    maxDelay = lastDelay;
                }
                if (frameEntry.resendCount == 0) {
                    if (frameEntry.frame.getVersion() == 0) {
                        ++this.sentCountMain;
                        this.sentBytesMain += frameEntry.frame.raw.limit();
                    } else {
                        ++this.sentCountOther;
                        this.sentBytesOther += frameEntry.frame.raw.limit();
                    }
                }
                ++this.sentCount;
                this.sentBytes += frameEntry.frame.raw.limit();
                doWrite(frameEntry.frame.raw);
                // The frame stays in the window and is timed for a possible resend after this
                // write.
                sendWindow.scheduleResend(frameEntry, timeNow);
            }
            
            if (nextSendTime == -1) {
                nextSendTime = timeNow;
            } else {
                nextSendTime += TICK_INTERVAL;
            }
        }
    }

    private static final long TICK_INTERVAL = 10;

    public void sendPing() {
        // Pings are only sent while setNoDelay(true) is in effect.
        if (!active) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        FrameInfo frameInfo = ConnectionHub.getConnProber();
        byte[] packet = MediaProto.toPingPacket(frameInfo.width, frameInfo.height, (int)timestamp, frameInfo.flags, this.getWriteCount());
        if (packet == null) {
            YYLogger.error("yy-network", "toPingPacket return null");
            return;
        }
        doWrite(ByteBuffer.wrap(packet));
        checkPingBalance();
        YYLogger.debug("yy-network", "heartBeat " + getRemoteAddress());
        // The ping time is recorded whether or not an answer arrives, so shouldPing waits a full
        // interval before the next ping.
        lastPingTime = timestamp;
    }

    /**
     * Writes one leave packet; it does not count as unanswered.
     */
    protected void sendLeaveUdp() {
        FrameInfo frameInfo = ConnectionHub.getConnProber();
        byte[] packet = MediaProto.toLeaveUdpPacket(frameInfo.width, frameInfo.height, frameInfo.flags);
        if (packet == null) {
            YYLogger.error("yy-network", "leaveUDP return null");
            return;
        }
        doWrite(ByteBuffer.wrap(packet));
    }

    protected void resetCounters() {
        // Clearing the RTT sums makes getRtt return -1 and sendP2pPing refuse until a new ping
        // response arrives.
        rttSum = 0;
        rttCount = 0;
        pingUnanswered = 0;
        checkUnanswered = 0;
    }

    protected int getPingLossLimit() {
        return PING_LOSS_LIMIT;
    }

    @Override
    public void setPacketLimit(int interval) {
        sendWindow.setFrameLimit(interval);
    }

    public boolean shouldPing(long timeNow) {
        // Pings only while not connected, enabled, and more than getMaxRttInterval() ms after the
        // last ping.
        return !isConnected() && active && timeNow - lastPingTime > getMaxRttInterval();
    }

    @Override
    public int getLossCount() {
        return sentCountOther;
    }

    @Override
    public boolean enqueue(TransportPacket packet) {
        // Always accepted; maxInFlight keeps the peak number of frames the window tracks.
        sendWindow.addFrame(packet);
        if (maxInFlight < sendWindow.getTrackedCount()) {
            maxInFlight = sendWindow.getTrackedCount();
        }
        return true;
    }

    @Override
    public void onFrameDropped(TransportPacket packet) {
        // The dropped frame's buffer goes back to the shared pool; on the last packet of a frame
        // the video encoder thread is woken.
        bufferPool.giveBack(packet.raw);
        ++dropCount;
        if (packet.last) {
            YYLogger.debug("yy-send", "ChannelBase.onPacketSendDone notifySendDone emptyFrameSize="
                    + getPendingCount());
            ConnectionHub.getVideoEncoder().wakeEncodeThread();
        }
    }

    @Override
    public void setNoDelay(boolean active) {

        // Zeroing first means earlier unanswered pings do not count toward the new run; the audio
        // sender is then signalled with event 1.
        pingUnanswered = 0;
        this.active = active;
        ConnectionHub.getAudioSender().setEvent(this, 1);
    }

    public boolean shouldCheck(long timeNow) {
        // Same gating as shouldPing, using checkActive and getCheckTimeout().
        return !isConnected() && checkActive && timeNow - lastCheckTime > getCheckTimeout();
    }

    @Override
    public void setKeepAlive(boolean checkActive) {
        checkUnanswered = 0;
        this.checkActive = checkActive;
        ConnectionHub.getAudioSender().setEvent(this, 1);
    }

    public boolean shouldHeartbeat(long timeNow) {
        // Heartbeats only while not connected, enabled, and more than 5000 ms after the last
        // recorded one.
        return !isConnected() && heartbeatActive && timeNow - lastP2pTime > P2P_PING_INTERVAL;
    }

    @Override
    public int getPendingCount() {
        // Returns the free slots of the send window.
        return sendWindow.getAvailableSlots();
    }

    @Override
    public void setReuseAddress(boolean heartbeat) {
        this.heartbeatActive = heartbeat;
        ConnectionHub.getAudioSender().setEvent(this, 1);
    }

    @Override
    public int getRtt() {
        if (rttSum > 0 && rttCount > 0) {
            // Integer average; for example, 350 over 3 samples gives 116. Returns -1 before any
            // sample.
            return rttSum / rttCount;
        }
        return -1;
    }

    /**
     * Sends a check packet rather than only querying state. Returns false if building the packet
     * fails, or, when connected, if the reply is missing or does not parse.
     */
    @Override
    public boolean isReady() {
        boolean ret = true;
        long timestamp = System.currentTimeMillis();
        FrameInfo frameInfo = ConnectionHub.getConnProber();
        byte[] bytes = MediaProto
                .toCheckPacket(frameInfo.width, frameInfo.height, (int)timestamp, frameInfo.flags);
        if (bytes == null) {
            YYLogger.error("yy-network", "toCheckPacket return null");
            ret = false;
            return ret;
        }
        doWrite(ByteBuffer.wrap(bytes));
        checkCheckBalance();
        YYLogger.debug("yy-network", "checkBeat " + getRemoteAddress());
        if (!isConnected()) {
            // Same timing rule as sendP2pPing: an unconnected channel records the send time now.
            lastCheckTime = timestamp;
        } else {
            ByteBuffer buffer = read();
            if (buffer == null) {
                YYLogger.debug("yy-network", "checkBeat return null");
                ret = false;
            } else {
                MediaProto.CheckRes checkRes = new MediaProto.CheckRes();
                if (checkRes.parse(Utils.toByteArray(buffer))) {
                    lastCheckTime = timestamp;
                    YYLogger.debug("yy-network", "checkBeat success");
                } else {
                    YYLogger.error("yy-network", "checkBeat parse res fail");
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Override
    public int getErrorCount() {
        if (p2pRttSum > 0 && p2pRespCount > 0) {
            // Average accepted peer-to-peer RTT, or -1 before any.
            return p2pRttSum / p2pRespCount;
        }
        return -1;
    }

    @Override
    public int getSeqNumber() {
        return peerUpLinkSend;
    }

    @Override
    public int getMaxSize() {
        return peerUpLinkRecv;
    }

    protected boolean handleReceived(ByteBuffer bytes) {
        boolean handled = true;

        // Any packet, handled or not, clears both unanswered counters.
        pingUnanswered = 0;
        checkUnanswered = 0;

        // Marked packets are told apart by type, the others by command code.
        if (HeaderReader.isMarked(bytes)) {
            int type = HeaderReader.readType(bytes);
            if (type == 6) { // ack
                handleAck(bytes);
            } else if (type == 5) {
                ++this.recvControlCount;
                HeaderInfo header = TransportPacket.readHeaderInfo(bytes);
                // Counts type-5 packets that are first but not last of their group. Type 5 is
                // still returned as unhandled, so the caller processes it.
                if (!header.isLast && header.isFirst) {
                    ++this.recvFlaggedCount;
                }
                handled = false;
            } else {
                handled = false;
            }
        } else {
            int command = HeaderReader.readCmd(bytes);
            if (command == 208642) { // ping response
                handlePingRes(bytes);
            } else if (command == 209154) { // check response
                handleCheckRes(bytes);
            } else if (command == 41218) { // p2p ping response
                handleP2pPingRes(bytes);
            } else {
                handled = false;
            }
        }
        // True only for acks and the three response commands.
        return handled;
    }

    @Override
    public int getSendWindow() {
        // Current RTO from the estimator, also logged by tick.
        return rtt.getRto();
    }

    @Override
    public int getSendQueueSize() {
        // Count of type-5 packets received.
        return recvControlCount;
    }

    @Override
    public int getRecvQueueSize() {
        // All frames written from the send window, resends included.
        return sentCount;
    }

    @Override
    public int getResendCount() {
        // Type-5 packets that were first but not last.
        return recvFlaggedCount;
    }

    @Override
    public int getAckCount() {
        return sendWindow.getResendFailures();
    }

    @Override
    public int getDelay() {
        // Peak number of tracked frames seen by enqueue.
        return maxInFlight;
    }

    @Override
    public int getJitter() {
        return sendWindow.getTrackedCount();
    }
    
    @Override
    public int getFrameCount() {
        return maxDelay;
    }
    
    @Override
    public int getBufferCount() {
        return lastDelay;
    }

    /**
     * Frames removed from the send window.
     */
    @Override
    public int getDropCount() {
        return dropCount;
    }

    /**
     * The bitrate asked for; sending itself is paced by the 10 ms slots.
     */
    @Override
    public void setBitrate(int bps) {
        // Stored only; getBitrate returns it.
        bitrate = bps;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }
}
