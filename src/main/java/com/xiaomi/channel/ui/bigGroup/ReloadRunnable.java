/*
 * Runnable that calls the activity's reloadMessages when run.
 */
package com.xiaomi.channel.ui.bigGroup;

class ReloadRunnable implements Runnable{

    ReloadRunnable(final MucComposeMessageActivity activity){
        this.activity = activity;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void run() {
        activity.reloadMessages();
    }
}
