/*
 * Holds the id of one message to delete. Any click it receives starts a DeleteSmsTask, which reads
 * the id and the activity back from these package-visible fields.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

final class DeleteSmsConfirmListener implements DialogInterface.OnClickListener {

    final PPLComposeActivity activity;

    final long messageId;

    DeleteSmsConfirmListener(PPLComposeActivity activity, long messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DeleteSmsTask(this).execute();
    }

}
