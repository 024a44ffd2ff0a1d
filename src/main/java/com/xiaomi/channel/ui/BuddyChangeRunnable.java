/*
 * Runs on the UI thread after a buddy cache change and replaces the feedback activity's buddyEntry
 * with a fresh cache lookup of the signed-in account by its bare JID.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.utils.MyLog;

class BuddyChangeRunnable implements Runnable {
    final BuddyChangeListener listener;

    BuddyChangeRunnable(BuddyChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MyLog.logMessage("The buddy data is changed!");
        listener.activity.buddyEntry = BuddyCache.getByAccount(
                XiaoMiAccount.getInstance(listener.activity).getBareJid(), listener.activity);
    }
}
