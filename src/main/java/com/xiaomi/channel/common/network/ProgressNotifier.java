/*
 * Runnable that the dispatcher's onProgress posts. It carries one progress value onto the
 * manager's handler thread and passes it to onProgress of every registered listener.
 */
package com.xiaomi.channel.common.network;

import java.util.Iterator;

class ProgressNotifier implements Runnable {
    final UploadListenerDispatcher owner;
    final long progress;
    
    ProgressNotifier (UploadListenerDispatcher owner, long progress) {
        this.owner = owner;
        this.progress = progress;
    }
    
    @Override
    public void run() {
        for(Iterator<ProgressListener> iterator = owner.listeners.values().iterator(); iterator.hasNext();) {
            ProgressListener listener = (ProgressListener)iterator.next();
            listener.onProgress(progress);
        }
    }
}
