/*
 * Sends one keep-alive to the peer and reposts itself, repeating every second until the handler
 * thread quits.
 */
package com.duowan.mobile.p2p;

class HeartbeatTask implements Runnable {
    final HolePuncher owner;

    HeartbeatTask(HolePuncher puncher) {
        this.owner = puncher;
    }

    @Override
    public void run() {
        owner.sendHeartbeat();
        owner.handler.postDelayed(owner.heartbeatTask, 1000);
    }
}
