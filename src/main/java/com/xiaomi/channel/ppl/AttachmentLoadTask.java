/*
 * Looks up a stored attachment by its resource id on a background thread, then resends that
 * attachment's location with the given message text through PPLSendTask.sendMessage, with the
 * final flag set to true.
 */
package com.xiaomi.channel.ppl;

import android.os.AsyncTask;

import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;

class AttachmentLoadTask extends AsyncTask<Void, Void, Void> {
    final PPLComposeActivity activity;
    final long pplId;
    final String content;

    AttachmentLoadTask(PPLComposeActivity pplComposeActivity, long pplID, String msg) {
        activity = pplComposeActivity;
        pplId = pplID;
        content = msg;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Attachment att = AttachmentUtils.getAttachmentByResId(pplId, activity);
        PPLSendTask.sendMessage(activity.appContext, att.location, content, pplId, true);
        return null;
    }

}
