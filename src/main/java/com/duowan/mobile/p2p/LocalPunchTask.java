/*
 * Sends a TryPunch once a second to the peer's LAN address from PeerAddrPacket, for peers behind
 * the same NAT, alongside PublicPunchTask. Each run first checks punchAcked and ends quietly once
 * it is set. More than 20 successful sends without an ack report failure and stop the puncher.
 */
package com.duowan.mobile.p2p;

import com.duowan.mobile.util.YYLogger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class LocalPunchTask implements Runnable {
    final HolePuncher owner;
    private int tryCount = 0;
    private int seq = 0;
    private ByteBuffer buffer = ByteBuffer.allocate(TryPunchPacket.SIZE);

    LocalPunchTask(HolePuncher puncher) {
        this.owner = puncher;
    }

    @Override
    public void run() {
        if (owner.punchAcked) {
            return; // stop
        }

        if (owner.localAddr != null) {
            TryPunchPacket tp = new TryPunchPacket();
            tp.seq = seq++;
            tp.sid = owner.session.width;

            ((Buffer) buffer).clear();
            tp.encode(buffer);
            try {
                owner.channel.send(buffer, owner.localAddr);
                tryCount++;
                YYLogger.debug("yy-p2p", "try punch local ip:" + owner.localAddr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            YYLogger.error("yy-p2p", "try punch local ip: null");
        }
        // The count rises only when a send succeeds; the 21st send, about 20 seconds in, trips
        // this.
        if (tryCount > 20) {
            owner.listener.onPunchFailed();
            YYLogger.warn("yy-p2p", "try punch 20 times no response, closing");
            owner.stop();
        } else {
            owner.handler.postDelayed(owner.localPunchTask, 1000);
        }
    }
}
