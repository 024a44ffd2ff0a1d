/*
 * Reacts to channel connection changes by telling the activity to update its VoIP connection, but
 * only when the channel reports connected; disconnects are ignored.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;

class ChannelConnStateListener implements XMPushBroadcastReceiver.ChannelConnListener{
    ChannelConnStateListener(final MucComposeMessageActivity owner) {
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onConnectionChanged(boolean isConnected, int type) {
        if (isConnected) {
            activity.updateVoipConnection(true);
        }
    }
}
