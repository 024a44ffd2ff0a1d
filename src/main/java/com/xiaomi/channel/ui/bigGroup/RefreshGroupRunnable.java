/*
 * Runnable that calls the activity's refreshGroupInfo when run.
 */
package com.xiaomi.channel.ui.bigGroup;

class RefreshGroupRunnable implements Runnable{
    RefreshGroupRunnable(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void run() {
        activity.refreshGroupInfo();
    }
}
