/*
 * Runnable that the dispatcher's onComplete posts to the manager's handler. It removes the file's
 * entry from the manager's task map, then calls onComplete on every listener registered for that
 * file.
 */
package com.xiaomi.channel.common.network;

import java.util.Iterator;

class FailureNotifier implements Runnable {
    final UploadListenerDispatcher owner;
    
    FailureNotifier (UploadListenerDispatcher owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        owner.owner.tasks.remove(owner.file.getAbsolutePath());
        for(Iterator<ProgressListener> iterator = owner.listeners.values().iterator(); iterator.hasNext();) {
            ProgressListener listener = (ProgressListener)iterator.next();
            listener.onComplete();
        }
    }
}
