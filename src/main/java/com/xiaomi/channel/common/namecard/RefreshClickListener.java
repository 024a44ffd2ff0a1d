/*
 * When the dialog is clicked, starts UpdateRemarkTask, which calls FriendBlocker.blockFriend in
 * the background and finishes the card on success; which button was pressed is ignored.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class RefreshClickListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;

    RefreshClickListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateRemarkTask task = new UpdateRemarkTask(activity);
        AsyncTaskUtils.executeTask(task, new Void[0]);
    }
}
