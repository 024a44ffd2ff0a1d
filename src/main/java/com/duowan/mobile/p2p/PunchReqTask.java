/*
 * Sends the punch request to the server once a second until peerReady is set, which happens when
 * this side acks a TryPunch from the peer. The request reports this side's LAN address and bound
 * port. After more than 20 successful sends it reports failure and stops the puncher.
 */
package com.duowan.mobile.p2p;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.util.NetUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class PunchReqTask implements Runnable {
    final HolePuncher owner;
    private int tryCount = 0;
    private ByteBuffer buffer = ByteBuffer.allocate(PunchReqPacket.SIZE);

    PunchReqTask(HolePuncher puncher) {
        this.owner = puncher;
    }

    @Override
    public void run() {
        if (owner.peerReady) {
            return; // stop task.
        }

        PunchReqPacket p = new PunchReqPacket();
        p.fromId = owner.session.width;
        p.sid = owner.session.height;
        p.localIp = NetUtils.getLocalIpv4Int();
        // Narrowed to short: ports above 32767 go out negative but keep the same 16 bits.
        p.localPort = (short) owner.channel.socket().getLocalPort();
        p.toId = -1;
        YYLogger.debug("yy-p2p", "sending PP2pPunchReq:" + p);
        ((Buffer) buffer).clear();
        p.encode(buffer);
        try {
            owner.channel.send(buffer, owner.serverAddr);
            tryCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tryCount > 20) {
            owner.listener.onPunchFailed();
            YYLogger.warn("yy-p2p", "try punch req tried 20 times but failed, closing");
            owner.stop();
        } else {
            owner.handler.postDelayed(owner.punchReqTask, 1000);
        }
    }
}
