/*
 * Forwards advertisement update callbacks to the conversation list by posting
 * ConversationRefreshRunnable onto the UI thread with the hasNew flag.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.sync.AdvertisementListener;

class ConversationRefreshListener implements AdvertisementListener {

    final ConversationListActivity activity;

    ConversationRefreshListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onAdvertisementsUpdated(boolean hasNew) {
        activity.runOnUiThread(new ConversationRefreshRunnable(this, hasNew));
    }
}
