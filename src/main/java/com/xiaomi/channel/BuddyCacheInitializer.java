/*
 * Runnable that sets up the buddy cache from the application context, then sorts it and refreshes
 * name cards, in that order.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.caches.BuddyCache;

class BuddyCacheInitializer implements Runnable {

    final ChannelApplication application;

    BuddyCacheInitializer(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        BuddyCache.initialize(application.getApplicationContext());
        BuddyCache.ensureSorted();
        BuddyCache.refreshNameCards();
    }
}
