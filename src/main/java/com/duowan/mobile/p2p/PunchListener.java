/*
 * Receives the puncher's outcome: onPunchStarted once start succeeds, then either onConnected with
 * the punched channel or onPunchFailed.
 */
package com.duowan.mobile.p2p;

import com.duowan.mobile.transport.PeerChannel;

public interface PunchListener {

    public void onPunchStarted(HolePuncher puncher);

    public void onPunchFailed();

    public void onConnected(PeerChannel channel);
}
