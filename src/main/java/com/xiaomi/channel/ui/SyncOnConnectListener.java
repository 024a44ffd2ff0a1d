/*
 * Listens for changes in the channel connection and starts sync only once the channel is
 * connected; disconnects are ignored.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.recommend.RecommendManager;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.sync.SyncManager;

/**
 * Listener for channel connect.
 */
class SyncOnConnectListener implements XMPushBroadcastReceiver.ChannelConnListener {
    final XMTabActivity activity;

    SyncOnConnectListener(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionChanged(boolean isConnected, int code) {
        // Sync starts only after the channel has connected, never on a disconnect.
        if (isConnected) {
            // 连上Channel后才开始同步
            SyncManager.startSync(activity);
            
            final RecommendManager manager = RecommendManager.getInstance(activity);
            // A refresh is requested only when the list is empty and no load is running, so
            // repeated connects do not start a second load.
            if (manager.getRecommendedList().isEmpty() &&
                    !manager.isLoading()) {
                manager.refresh();
            }
        }
    }
}
