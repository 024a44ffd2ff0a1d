/*
 * Deletes all notifications on a worker thread behind a cancellable progress dialog. On success it
 * empties the shared static list, refreshes the adapter and shows a success toast; otherwise it
 * shows a failure toast.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class ClearAllTask extends AsyncTask<String, Void, Boolean> {
    final ClearAllClickListener owner;
    private ProgressDialog progressDialog;

    ClearAllTask(ClearAllClickListener owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(String ... params) {
        boolean success = NotificationCenterActivity.deleteAllNotifications(owner.activity);
        if (success) {
            // Old messages are cleared only after the delete reports success, so a failed delete
            // leaves both in place.
            NotificationCenterActivity.clearOldMessages(owner.activity);
        }

        return success;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(owner.activity, null, owner.activity.getString(R.string.wall_deleting));
        // Cancelling the dialog cancels this task, so onPostExecute does not run and the list
        // stays as it was.
        progressDialog.setOnCancelListener(new CancelClearAllListener(this));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The dialog is only dismissed while the activity is not finishing; the list update and
        // toasts below run either way.
        if (!owner.activity.isFinishing()) {
            progressDialog.dismiss();
        }

        if (success) {
            NotificationCenterActivity.notificationItems.clear();
            owner.activity.adapter.notifyDataSetChanged();
            Toast.makeText(owner.activity, R.string.notification_center_clear_all_noti_message_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.activity, R.string.notification_center_clear_all_noti_message_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
