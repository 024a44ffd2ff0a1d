/*
 * Reloads contacts, then clears reloadScheduled so the change observer can arm another delayed
 * reload.
 */
package com.xiaomi.channel.caches;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

class ReloadAndResetTask extends SerializedAsyncTask {

    final DelayedReloadRunnable runnable;

    ReloadAndResetTask(DelayedReloadRunnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    public void process() {
        ContactCache.reloadContacts();
        ContactCache.reloadScheduled = false;
    }
}
