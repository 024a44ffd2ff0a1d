/*
 * Probes the peer's public, NAT-mapped address from PeerAddrPacket with a TryPunch every second,
 * alongside LocalPunchTask, so that either path may open. A run after punchAcked is set ends the
 * chain without rescheduling. More than 20 successful sends without an ack report failure to the
 * listener and stop the puncher.
 */
package com.duowan.mobile.p2p;

import com.duowan.mobile.util.YYLogger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class PublicPunchTask implements Runnable {
    final HolePuncher owner;
    private int tryCount = 0;
    private int seq = 0;
    /**
     * One reused send buffer of exactly TryPunchPacket.SIZE, touched only on the write thread.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(TryPunchPacket.SIZE);

    PublicPunchTask(HolePuncher puncher) {
        this.owner = puncher;
    }

    @Override
    public void run() {
        if (owner.punchAcked) {
            return; // stop
        }

        if (owner.publicAddr != null) {
            TryPunchPacket tp = new TryPunchPacket();
            tp.seq = seq++;
            tp.sid = owner.session.width;

            ((Buffer) buffer).clear();
            tp.encode(buffer);
            try {
                owner.channel.send(buffer, owner.publicAddr);
                tryCount++;
                YYLogger.debug("yy-p2p", "try punch public ip:" + owner.publicAddr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            YYLogger.error("yy-p2p", "try punch public ip: null");
        }
        if (tryCount > 20) {
            owner.listener.onPunchFailed();
            YYLogger.warn("yy-p2p", "try punch 20 times no response, closing");
            owner.stop();
        } else {
            owner.handler.postDelayed(owner.publicPunchTask, 1000);
        }
    }
}
