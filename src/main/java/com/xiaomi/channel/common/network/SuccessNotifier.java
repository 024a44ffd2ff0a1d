/*
 * Runnable that the dispatcher's onStart posts. It removes the file's task from the manager, calls
 * onStart on every listener, then deletes the stored row unless its keep-in-manager flag is set.
 */
package com.xiaomi.channel.common.network;

import java.util.Iterator;

class SuccessNotifier implements Runnable {
    final UploadListenerDispatcher owner;
    
    SuccessNotifier (UploadListenerDispatcher owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        owner.owner.tasks.remove(owner.file.getAbsolutePath());
        for(Iterator<ProgressListener> iterator = owner.listeners.values().iterator(); iterator.hasNext();) {
            ProgressListener listener = (ProgressListener)iterator.next();
            listener.onStart();
        }
        
        // Listeners run before the row is deleted, so during their callbacks they can still query
        // it.
        UploadRecord uploadRecord = owner.owner.queryRecord(owner.file);
        if(uploadRecord!= null && !uploadRecord.isKeepInManager()){
        	owner.owner.deleteUploadRecord(owner.file);
        }
    }
}
