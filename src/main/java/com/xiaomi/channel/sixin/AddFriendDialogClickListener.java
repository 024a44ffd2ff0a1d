/*
 * Handles the positive button of the dialog that SendMessageTask shows when a send fails with code
 * 85003. It opens ComposeMessageActivity for that buddy's account, using the task's context to
 * start it.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.ui.ComposeMessageActivity;

class AddFriendDialogClickListener implements DialogInterface.OnClickListener {

    final SendMessageTask sendTask;
    final BuddyEntry entry;

    AddFriendDialogClickListener(SendMessageTask sendTask,
            BuddyEntry baseEntry) {
        this.sendTask = sendTask;
        this.entry = baseEntry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, and the extra carries the account id of the BuddyEntry
        // passed in.
        Intent intent = new Intent(sendTask.context, ComposeMessageActivity.class);
        intent.putExtra("account_name", entry.accountId);
        sendTask.context.startActivity(intent);
    }
}
