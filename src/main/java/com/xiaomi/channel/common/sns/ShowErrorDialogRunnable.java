/*
 * Runs on the UI thread after a failed Renren token exchange. It shows a bind-failed alert on the
 * OAuth activity reached through the owner chain, and the alert's OK button finishes that activity
 * through FinishActivityListener.
 */
package com.xiaomi.channel.common.sns;

import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;

class ShowErrorDialogRunnable implements Runnable {


    final RenrenTokenTask owner;

    ShowErrorDialogRunnable(final RenrenTokenTask owner) {

        this.owner = owner;
    }

    public void run() {

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner.owner.activity);
        builder.setMessage(ResourceIds.bindFailed);
        builder.setPositiveButton(ResourceIds.dialogOk, new FinishActivityListener(this));
        builder.show();
    }
}
