/*
 * UI-thread step for advertisement updates: it passes the hasNew flag received by
 * ConversationRefreshListener on to the activity's refreshAdvertisement.
 */
package com.xiaomi.channel.ui;

class ConversationRefreshRunnable implements Runnable {

    /**
     * The hasNew value exactly as the advertisement callback delivered it.
     */
    final boolean visible;

    final ConversationRefreshListener listener;

    ConversationRefreshRunnable(ConversationRefreshListener l, boolean visible) {
        listener = l;
        this.visible = visible;
    }

    @Override
    public void run() {
        listener.activity.refreshAdvertisement(visible);
    }
}
