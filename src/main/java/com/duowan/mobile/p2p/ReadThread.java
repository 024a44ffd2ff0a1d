/*
 * Receives every datagram on the puncher's channel and dispatches it by command id, turning each
 * into state changes on the HolePuncher. A TryPunch gets an ack and may start punching back. A
 * TryPunchAck fixes the peer address and starts heartbeats. Keep-alives are answered, and
 * keep-alive acks feed the RTT estimator and health counters. The thread runs until requestStop
 * clears running or switchToConnection nulls the channel field.
 */
package com.duowan.mobile.p2p;

import com.duowan.mobile.net.HeaderReader;
import com.duowan.mobile.util.YYLogger;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

class ReadThread extends Thread {
    final HolePuncher owner;
    /**
     * 2048 bytes is the most read per datagram; receive discards the rest of a longer one.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(2048);

    public ReadThread(HolePuncher puncher) {
        super("p2p-read");
        this.owner = puncher;
    }

    public void requestStop() {
        owner.running = false;
    }

    @Override
    public void run() {
        owner.running = true;
        while (owner.running && owner.channel != null) {
            try {
                ((Buffer) buffer).clear();
                SocketAddress remote = null;
                // The channel field is checked again just before receiving, since
                // switchToConnection may null it between the loop test and here.
                synchronized (this) {
                    if (owner.channel == null) {
                        return;
                    }
                    remote = owner.channel.receive(buffer);
                }
                if (remote == null) {
                    continue;
                }
                ((Buffer) buffer).flip();
                // Only packets that HeaderReader.isMarked rejects are handled as p2p messages; the
                // others are ignored.
                if (!HeaderReader.isMarked(buffer)) {
                    int uri = HeaderReader.readCmd(buffer);
                    switch (uri) {
                        case 5377026:
                            YYLogger.info("yy-p2p", "[HolePuncher]##TryPunch received:" + remote);
                            // Every TryPunch is acked, duplicates included, so the sender's punch
                            // task sees an ack whichever of its copies got through.
                            TryPunchPacket tp = TryPunchPacket.decode(buffer);
                            //if possible, response PTryPunchAck packet
                            owner.sendTryPunchAck(remote, tp);
                            //not acked yet: punch back to the sender's address
                            if (!owner.punchAcked) {
                                // Punches back to exactly the address the packet arrived from, the
                                // mapping the peer's NAT presented.
                                owner.backAddr = remote;
                                owner.handler.post(owner.backPunchTask);
                            }
                            break;
                        case 5377282:
                            // The limit and sid checks stop a short packet, or one for another
                            // session, from setting peerAddr and starting heartbeats.
                            if (buffer.limit() < TryPunchAckPacket.SIZE) {
                                YYLogger.warn("yy-p2p", "[HolePuncher]short TryPunchAck from:" + remote);
                                break;
                            }
                            TryPunchAckPacket punchAck = TryPunchAckPacket.decode(buffer);
                            if (owner.session == null || punchAck.sid != owner.session.width) {
                                YYLogger.warn("yy-p2p", "[HolePuncher]TryPunchAck with unknown sid=" + punchAck.sid
                                        + " from:" + remote);
                                break;
                            }
                            owner.peerAddr = remote;
                            YYLogger.info("yy-p2p", "[HolePuncher]##TryPunchAck received:" + owner.peerAddr);
                            owner.onTryPunchAck();
                            break;
                        case 5377538:
                            YYLogger.debug("yy-p2p","[HolePuncher]p2p keep-alive received:"+remote);
                            KeepAlivePacket ps = KeepAlivePacket.decode(buffer);
                            owner.onKeepAlive(remote, ps);
                            break;
                        case 5377794:
                            KeepAliveAckPacket ack = KeepAliveAckPacket.decode(buffer);
                            // Each ack cancels one sent heartbeat in the balance ConnCheckTask
                            // watches and counts toward the 20 acks needed to switch.
                            --owner.pendingHeartbeats;
                            owner.keepAliveAckCount++;
                            // Both clocks are truncated to int, so the difference holds across a
                            // wrap: sent at 1000 and received at 1080 gives 80 ms.
                            int rtt = (int) System.currentTimeMillis() - ack.echoTimestamp;
                            owner.rttEstimator.addSample(rtt);
                            // Keeps the peer's reported send-window value for the RTO comparison
                            // in switchToConnection.
                            owner.peerRtt=ack.peerRtt;
                            YYLogger.debug("yy-p2p","[HolePuncher]p2p keep-alive ack. RTT="+rtt+", from="+remote
                                    +", peerRTT="+owner.peerRtt);
                            break;
                        default:
                            YYLogger.error("yy-p2p", "[HolePuncher]unknown p2p msg, uri=" + uri);
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BufferUnderflowException e) {
                YYLogger.warn("yy-p2p", "[HolePuncher]short p2p packet dropped");
            }
        }
    }

}
