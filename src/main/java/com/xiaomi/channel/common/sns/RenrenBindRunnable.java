/*
 * Runs on the UI thread after a Renren token exchange. It starts the bind dialog task with the
 * user id, the access token, and the bind type of the activity reached through the owner chain.
 * The token is passed for two of the task's arguments.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;

import java.util.Objects;

class RenrenBindRunnable implements Runnable {


    final Activity activity;
    final String jid;
    final String token;
    final RenrenTokenTask owner;

    RenrenBindRunnable(final RenrenTokenTask owner,
                       final Activity activity,
                       final String jid,
                       final String token) {

        this.owner = owner;
        this.activity = activity;
        this.jid = jid;
        this.token = token;
    }

    @Override
    public void run() {
        // requireNonNull makes a missing SnsUtils instance fail here with a NullPointerException,
        // before the task is built.
        RenrenSnsBindDialogTask bindTask = new RenrenSnsBindDialogTask(this, Objects.requireNonNull(SnsUtils.getInstance()), activity, jid,
                owner.owner.owner.activity.bindType, "", token, token, true, null);
        bindTask.execute(new Void[0]);
    }
}
