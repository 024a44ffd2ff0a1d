/*
 * Deletes the selected messages off the UI thread and reports the outcome. onPreExecute shows a
 * starting toast and disables the delete button. doInBackground clears the attachment cache and
 * deletes through either the batch call or the per-id call. onPostExecute reuses the same toast
 * for the result and leaves selection mode. The activity is reached through the confirm and click
 * listeners' parent fields.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

class BatchDeleteSmsTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Created in onPreExecute and reused in onPostExecute, so the result text replaces the
     * starting message in one toast.
     */
    private Toast toast;
    final BatchDeleteConfirmListener parent;

    BatchDeleteSmsTask(BatchDeleteConfirmListener parent) {
        this.parent = parent;
    }

    protected Boolean doInBackground(Void... params) {
        AttachmentUtils.clearCache();
        Boolean isDeleteSuccessful;
        if (this.parent.parent.activity.messageAdapter.isSelectionMode()) {
            WifiMessage$Sms.batchDeleteMessages(this.parent.parent.activity.buddyEntry.rowId,
                    this.parent.parent.activity.chatType == 8,
                    this.parent.parent.activity.messageAdapter.getSelectedIds(), this.parent.parent.activity);
            // The batch call returns nothing here, so this path always reports success.
            isDeleteSuccessful = Boolean.valueOf(true);
        } else {
            isDeleteSuccessful = Boolean.valueOf(WifiMessage$Sms.deleteMessages(this.parent.parent.activity,
                    this.parent.parent.activity.messageAdapter.getSelectedIds()));
        }
        return isDeleteSuccessful;
    }

    protected void onPostExecute(Boolean isDeleteSuccessful) {
        this.toast
                .setText(isDeleteSuccessful.booleanValue() ? R.string.batch_delete_sms_msg_succeeded
                        : R.string.batch_delete_sms_msg_failed);
        this.toast.show();
        this.parent.parent.activity.messageAdapter.exitSelectionMode();
        this.parent.parent.activity.updateSelectionMode();
        super.onPostExecute(isDeleteSuccessful);
    }

    protected void onPreExecute() {
        this.toast = Toast.makeText(this.parent.parent.activity,
                R.string.begin_to_batch_delete_sms, Toast.LENGTH_SHORT);
        this.toast.show();
        this.parent.parent.activity.deleteButton.setEnabled(false);
        super.onPreExecute();
    }
}
