/*
 * Dialog button handler that deletes the stored message through the manager; which button was
 * pressed is not checked, so any button deletes.
 */
package com.xiaomi.channel.sinasixin;

import android.content.DialogInterface;

class ResendDialogListener implements DialogInterface.OnClickListener {
    final SinaComposeActivity activity;
    final SinaMessage message;

    ResendDialogListener(SinaComposeActivity activity, SinaMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SinaSixinManager mgr = SinaSixinManager.getInstance(activity);
        mgr.deleteMessage(activity, message);
    }
}
