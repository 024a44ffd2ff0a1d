/*
 * Runnable that the dispatcher's onError posts to the manager's handler. It calls onError on every
 * listener registered for that file and leaves the manager's task map unchanged.
 */
package com.xiaomi.channel.common.network;

import java.util.Iterator;

class PauseNotifier implements Runnable {
    final UploadListenerDispatcher owner;
    
    PauseNotifier (UploadListenerDispatcher owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        for(Iterator<ProgressListener> iterator = owner.listeners.values().iterator(); iterator.hasNext();) {
            ProgressListener listener = (ProgressListener)iterator.next();
            listener.onError();
        }
    }
}
