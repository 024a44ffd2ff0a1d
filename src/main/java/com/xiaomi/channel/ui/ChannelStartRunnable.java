/*
 * Runnable that refreshes the subscriptions for the tab activity whenever it is run.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.sync.SubscriptionUtils;

/**
 * Task to refresh subscriptions.
 */
class ChannelStartRunnable implements Runnable {
    final XMTabActivity activity;

    ChannelStartRunnable(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SubscriptionUtils.refreshSubscriptions(activity);
    }
}
