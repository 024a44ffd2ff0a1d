/*
 * Reacts to the peer channel breaking by clearing the owning VideoClient's p2pConnected flag and
 * sending command 9001 through its event sink.
 */
package com.duowan.mobile.ipc;

import com.duowan.mobile.connect.ConnectionBreakListener;
import com.duowan.mobile.transport.PacketNetChannel;

class P2pStateHandler implements ConnectionBreakListener {

    final VideoClient client;

    P2pStateHandler(VideoClient client) {
        this.client = client;
    }

    @Override
    public void onConnBreak(PacketNetChannel conn) {
        client.p2pConnected = false;
        
        // p2p disconnected event
        client.eventSink.sendCommand(9001);
    }
}
