/*
 * Computes a sign from the clicked contact's SNS id on a worker thread and passes it to the
 * adapter's activity through postInvite, so that call never runs on the UI thread.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.common.AttachmentUtils;

class InviteMessageFetchTask extends AsyncTask<Void, Void, Void> {
    final InvitePhoneContactClickListener inviteClick;

    InviteMessageFetchTask(InvitePhoneContactClickListener invitePhoneContactClickListener) {
        this.inviteClick = invitePhoneContactClickListener;
    }

    protected Void doInBackground(Void... params) {
        String sign = AttachmentUtils.computeSign(this.inviteClick.contact.getSnsId());
        this.inviteClick.adapter.activity.postInvite(sign);
        return null;
    }
}
