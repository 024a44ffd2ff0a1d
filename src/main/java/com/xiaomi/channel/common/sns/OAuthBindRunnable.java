/*
 * Posted to the UI thread by OAuthBindTask once an access token exists, run() starts a
 * SnsBindDialogTask with the SnsUtils instance, the user id, the token in two argument slots and
 * the bindType of the activity reached through parentTask.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;

import java.util.Objects;

class OAuthBindRunnable
            implements Runnable {
    final OAuthBindTask parentTask;
    final android.app.Activity activity;
    final String jid;
    final String token;

    OAuthBindRunnable(OAuthBindTask parentTask, Activity activity, String jid, String token) {
        this.parentTask = parentTask;
        this.activity = activity;
        this.jid = jid;
        this.token = token;
    }

    @Override
    public void run() {
        SnsBindDialogTask task = new SnsBindDialogTask(this, Objects.requireNonNull(SnsUtils.getInstance()), this.activity, this.jid, 
            this.parentTask.owner.owner.activity.bindType, "", this.token, this.token, true, null);

        task.execute(new Void[0]);
    }
}
