/*
 * A serialized task queued by the change observer to reload ContactCache at once, leaving the
 * pending-reload flag untouched.
 */
package com.xiaomi.channel.caches;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

class ReloadContactsTask extends SerializedAsyncTask {

    final ContactChangeObserver observer;

    ReloadContactsTask(ContactChangeObserver observer) {
        super();
        this.observer = observer;
    }

    @Override
    public void process() {
        ContactCache.reloadContacts();
    }
}
