/*
 * Loads the contact cache, then reruns the unknown-buddy-type update over every buddy account id.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.caches.ContactCache;

import java.util.HashSet;

class ContactRefreshRunnable implements Runnable {
    final XMTabActivity activity;

    ContactRefreshRunnable(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void run() {
        ContactCache.ensureLoaded();
        // The key set is copied into a new HashSet, so the update works on a snapshot that later
        // changes to the map do not touch.
        XMTabActivity.updateUnknownBuddyTypes(this.activity, new HashSet(BuddyCache.getAccountMap().keySet()));
    }
}
