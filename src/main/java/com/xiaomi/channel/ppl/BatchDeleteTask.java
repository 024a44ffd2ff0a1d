/*
 * Deletes the selected messages off the UI thread and reports the outcome. onPreExecute shows a
 * toast and disables the delete button. doInBackground cancels attachment transfers and then
 * deletes the ids that the adapter marks as selected. onPostExecute rewrites the same toast to
 * show success or failure, leaves edit mode and refreshes the edit views. The toast field carries
 * one Toast from the pre step to the post step.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

final class BatchDeleteTask extends AsyncTask<Void, Void, Boolean> {

    private final BatchDeleteConfirmListener confirmListener;

    private Toast toast;

    BatchDeleteTask(BatchDeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = true;
        AttachmentUtils.cancelAll();
        success = WifiMessage$Sms
                .deleteMessages(
                        confirmListener.parentListener.activity,
                        confirmListener.parentListener.activity.adapter.getSelectedIds());
        return success;
    }

    @Override
    protected void onPreExecute() {
        toast = Toast.makeText(confirmListener.parentListener.activity,
                R.string.begin_to_batch_delete_sms, Toast.LENGTH_SHORT);
        toast.show();
        // Disabling the button keeps a second batch deletion from starting while this one runs.
        confirmListener.parentListener.activity.deleteButton.setEnabled(false);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Reusing the toast from onPreExecute replaces its text instead of showing a second toast.
        toast.setText(result ? R.string.batch_delete_sms_msg_succeeded
                : R.string.batch_delete_sms_msg_failed);
        toast.show();
        confirmListener.parentListener.activity.adapter.exitEditMode();
        confirmListener.parentListener.activity.updateEditViews();
        super.onPostExecute(result);
    }

}
