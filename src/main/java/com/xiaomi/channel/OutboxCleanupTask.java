/*
 * Runnable that runs the outbox message cleanup with the version manager's context on the thread
 * that executes it.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.providers.OutboxMessage;

class OutboxCleanupTask implements Runnable {

    final VersionManager manager;

    OutboxCleanupTask(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        OutboxMessage.cleanup(manager.context);
    }
}
