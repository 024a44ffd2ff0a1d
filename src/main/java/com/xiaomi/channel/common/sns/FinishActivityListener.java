/*
 * Positive-button handler for the bind failure dialog: a click finishes the activity reached
 * through the error runnable's owner chain, which ends the bind flow.
 */
package com.xiaomi.channel.common.sns;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {


    final ShowErrorDialogRunnable owner;

    FinishActivityListener(final ShowErrorDialogRunnable owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.owner.owner.activity.finish();
    }
}
