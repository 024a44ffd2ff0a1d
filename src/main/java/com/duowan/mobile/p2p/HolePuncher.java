/*
 * Drives UDP hole punching between two peers over one DatagramChannel and, if the path proves
 * good, hands that channel over as a PeerChannel. start opens the channel and the read and write
 * threads. The initiator, or onPeerAddrInfo on the other side, then posts the punch tasks to the
 * write thread's handler. ReadThread decodes replies and sets the flags and counters that the
 * tasks poll each second. A TryPunchAck starts heartbeats and the connection check, which ends in
 * either switchToConnection or onPunchFailed plus stop.
 */
package com.duowan.mobile.p2p;

import android.os.Handler;
import android.os.HandlerThread;

import com.duowan.mobile.ipc.FrameInfo;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.transport.PeerChannel;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.util.NetUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.TimeUnit;

public class HolePuncher {
    private static final int SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(1);
    private static final int MAX_PUNCH_TRIES = 20;
    private static final int MAX_TRIES = 20;

    /**
     * Handler of the p2p-write thread; every task runs on it, so tasks never overlap each other,
     * only the ReadThread.
     */
    Handler handler;
    private HandlerThread writeThread;

    SocketAddress serverAddr;
    FrameInfo session;
    SocketAddress localAddr;
    SocketAddress publicAddr;
    SocketAddress backAddr;
    /**
     * Set from the sender of a TryPunchAck with a matching sid; heartbeats go here and it becomes
     * the PeerChannel's remote.
     */
    SocketAddress peerAddr;
    DatagramChannel channel;

    volatile boolean running;
    private ReadThread readThread;

    PunchListener listener;
    private boolean started = false;
    int pendingHeartbeats = 0;
    long lastRecvTime = 0;
    boolean connOk = false;
    int keepAliveRecvCount = 0;
    int keepAliveAckCount = 0;

    private boolean isInitiator;
    boolean peerReady;
    boolean punchAcked;
    RttEstimator rttEstimator;
    int peerRtt;

    Runnable punchReqTask = new PunchReqTask(this);
    Runnable publicPunchTask = new PublicPunchTask(this);
    Runnable localPunchTask = new LocalPunchTask(this);
    Runnable backPunchTask = new BackPunchTask(this);
    Runnable heartbeatTask = new HeartbeatTask(this);
    Runnable connCheckTask = new ConnCheckTask(this);

    /**
     * Sized to KeepAlivePacket.SIZE and reused by sendHeartbeat on the write thread; ackBuf, sized
     * to KeepAliveAckPacket.SIZE, is reused by onKeepAlive on the read thread.
     */
    private byte[] heartbeatBuf = new byte[18];
    private byte[] ackBuf = new byte[22];

    public HolePuncher(PunchListener listener) {
        this.listener = listener;
        isInitiator = false;
        running = false;
        peerReady = false;
        punchAcked = false;
        rttEstimator = new RttEstimator();
        peerRtt = RttEstimator.DEFAULT_RTT;
    }


    /**
     * Called by the read thread for each TryPunch; setting peerReady stops PunchReqTask, and the
     * ack echoes the packet's sid and seq so the sender can match it.
     */
    void sendTryPunchAck(SocketAddress peerAddr, TryPunchPacket packet) {
        peerReady = true;

        TryPunchAckPacket ack = new TryPunchAckPacket();
        ack.sid = packet.sid;
        ack.seq = packet.seq;
        ack.peerId = session.width;
        ByteBuffer buf = ByteBuffer.allocate(TryPunchAckPacket.SIZE);
        ack.encode(buf);
        try {
            channel.send(buf, peerAddr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void schedulePunchReq() {
        handler.post(punchReqTask);
    }

    private void startPunchTasks() {
        handler.post(publicPunchTask);
        handler.post(localPunchTask);
    }

    /**
     * Setting punchAcked makes the three punch tasks return at their next run; heartbeats and the
     * connection check take over from here.
     */
    final void onTryPunchAck() {
        punchAcked = true;
        handler.post(heartbeatTask);
        handler.post(connCheckTask);
    }

    /**
     * Quitting the looper drops tasks still queued on the write thread, and the join waits for the
     * read loop to see running cleared. Clearing started lets a later onPeerAddrInfo post the
     * punch tasks again.
     */
    public void stop() {
        YYLogger.debug("yy-p2p","##puncher stop..peer="+peerAddr);
        started = false;
        if (writeThread != null) {
            writeThread.quit();
        }
        if (readThread != null) {
            readThread.requestStop();
        }
        if (readThread != null) {
            try {
                readThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isInitiator = false;

        running = false;
        peerReady = false;
        punchAcked = false;
    }

    public void onKeepAlive(SocketAddress from, KeepAlivePacket packet) {
        YYLogger.verbose("yy-p2p", "p2p keep-alive:" + packet.sid + " @ " + packet.timestamp);
        ++keepAliveRecvCount;
        lastRecvTime = System.currentTimeMillis();

        KeepAliveAckPacket ack = new KeepAliveAckPacket();
        ack.sid = packet.sid;
        ack.echoTimestamp = packet.timestamp;
        // The ack carries this side's send window from the active connection; the peer adds it to
        // its own in switchToConnection to form the total RTO.
        ack.peerRtt = ConnectionHub.getActiveConnection().getSendWindow();
        ByteBuffer buf = ByteBuffer.wrap(ackBuf);
        ack.encode(buf);
        try {
            YYLogger.debug("yy-p2p", "p2p keep-alive ack to:" + from);
            if (channel != null) {
                channel.send(buf, from);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onPeerAddrInfo(ByteBuffer buffer) {
        PeerAddrPacket pap = PeerAddrPacket.decode(buffer);
        localAddr = NetUtils.toSocketAddress(pap.localIp, pap.localPort);
        publicAddr = NetUtils.toSocketAddress(pap.publicIp, pap.publicPort);
        YYLogger.debug("yy-p2p", "peer local addr:" + localAddr);
        YYLogger.debug("yy-p2p", "peer public addr:" + publicAddr);
        if (!started) {
            startPunchTasks();
            schedulePunchReq();
            started = true;
        }
    }

    public void start(boolean isInitiator, SocketAddress serverAddr, FrameInfo session) {
        YYLogger.debug("yy-p2p", "##puncher start:" + isInitiator + ", svr:" + serverAddr);
        writeThread = new HandlerThread("p2p-write");
        writeThread.start();
        handler = new Handler(writeThread.getLooper());

        this.isInitiator = isInitiator;
        this.serverAddr = serverAddr;
        this.session = session;
        try {
            channel = DatagramChannel.open();
            channel.socket().bind(null);
            channel.configureBlocking(true);
            channel.socket().setSoTimeout(SOCKET_TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
            // If the channel cannot be opened, start returns without starting the read thread or
            // calling onPunchStarted.
            return;
        }
        readThread = new ReadThread(this);
        readThread.start();

        if (isInitiator) {
            // we are initiator. send PPunchReq to init Punch actions.
            schedulePunchReq();
        }
        listener.onPunchStarted(this);
    }

    public void sendHeartbeat() {
        KeepAlivePacket ka = new KeepAlivePacket();
        ka.sid = session.width;
        // Truncated to int; the echoed value is later subtracted from an equally truncated clock,
        // so the RTT stays correct across the wrap.
        ka.timestamp = (int) System.currentTimeMillis();

        ByteBuffer buf = ByteBuffer.wrap(heartbeatBuf);
        ka.encode(buf);
        YYLogger.debug("yy-p2p", "send heartbeat:" + NetUtils.getLocalIpAddress()
                + ":" + channel.socket().getLocalPort() + "-->" + peerAddr);
        try {
            channel.send(buf, peerAddr);
            ++pendingHeartbeats;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void switchToConnection() {
        DatagramChannel channel = null;
        // The channel field is nulled before stop so that the read loop, which ends when that
        // field is null, lets go of it, and the local copy can be handed to the PeerChannel.
        synchronized (this) {
            channel = this.channel;
            this.channel = null;
        }
        stop();

        // ConnCheckTask calls this only after at least 20 acks, so all 10 RTT samples are real
        // measurements, not the 1000 default.
        int rtt = rttEstimator.estimate();
        int remoteRto = ConnectionHub.getActiveConnection().getSendWindow() + peerRtt;
        YYLogger.info("yy-p2p","[HolePuncher]hole punch done. p2p RTT="+rtt+", total RTO="+remoteRto);
        // Example: rtt 100, send window 200 and peerRtt 150 give 150 < 350, so the peer channel is
        // used; rtt 300 gives 450, not below 350, so punching fails.
        if ( 1.5 * rtt < remoteRto) {
            PeerChannel peer = new PeerChannel(channel, (InetSocketAddress) peerAddr);
            peer.connect();
            peer.setBlocking(false);
            peer.setKeepAlive(false);
            peer.setNoDelay(false);
            listener.onConnected(peer);
        } else {
            listener.onPunchFailed();
        }
    }


}
