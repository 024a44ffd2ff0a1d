package com.xiaomi.channel.ui;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.sync.SyncManager;

/**
 * Task to start sync and reconnect channel when it is not connected.
 */
class ChannelReconnectTask implements Runnable {
    final XMTabActivity activity;

    ChannelReconnectTask(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Sync is requested first; the channel reconnects only if it is currently disconnected.
        SyncManager.startSync(activity);
        if (!XMPushBroadcastReceiver.isChannelConnected()) {
            MLServiceClient.startChannel(activity);
        }
    }
}
