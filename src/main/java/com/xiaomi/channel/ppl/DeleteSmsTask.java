/*
 * Deletes one message in the background, scoped by the current buddy's row id. It then removes the
 * message's cached attachment and shows a toast with the outcome.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

final class DeleteSmsTask extends AsyncTask<Void, Void, Boolean> {

    private final DeleteSmsConfirmListener parent;

    DeleteSmsTask(DeleteSmsConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = true;
        // buddyEntry is read on the worker thread, so it must already be set when the task runs.
        success = WifiMessage$Sms.deletePplMessage(parent.activity,
                parent.messageId, parent.activity.buddyEntry.rowId);
        // The cached attachment is removed whatever the delete returned. The result reflects only
        // the deletion of the message row.
        AttachmentUtils.removeCachedAttachment(
                parent.messageId, parent.activity);
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Toast.makeText(parent.activity,
                result ? R.string.delete_sms_msg_succeeded
                        : R.string.delete_sms_msg_failed, Toast.LENGTH_SHORT)
                .show();
        super.onPostExecute(result);
    }

}
