/*
 * Runnable that clears the stored open-app list, resets its last-open timestamp to -1 and then
 * fetches the list again with -1.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.providers.SmsContentProvider;
import com.xiaomi.channel.util.MLPreferenceUtils;

class MessageDataResetTask implements Runnable {

    final VersionManager manager;

    MessageDataResetTask(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // A null selection deletes every row of the open-app list before the fetch.
        manager.context.getContentResolver().delete(SmsContentProvider.OPEN_APP_LIST_URI, null, null);
        MLPreferenceUtils.putLong(manager.context, "last_open_ts", -1L);
        OpenAppManager.fetchOpenAppList(manager.context, -1);
    }
}
