/*
 * Deletes one notification-center message in the background behind a progress dialog that can be
 * cancelled. onPreExecute shows the dialog, and doInBackground calls deleteMessage, which deletes
 * through the activity's static deleteMessages and then removes the local record. onPostExecute
 * hands the result to onMessageDeleted, which updates the shared notificationItems list and the
 * adapter and shows a toast.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

/**
 * Task to delete a notification message.
 */
class DeleteNotificationMessageTask extends AsyncTask<String, Void, Boolean> {

    final NotificationCenterActivity activity;

    /**
     * The item to delete; the id comes from here, not from the execute arguments.
     */
    final NotificationCenterActivity.NotificationMessageItemData data;

    /**
     * Set in onPreExecute, so it is null until the task is executed.
     */
    private ProgressDialog progressDialog;

    DeleteNotificationMessageTask(final NotificationCenterActivity notificationCenterActivity,
                    NotificationCenterActivity.NotificationMessageItemData messageItemData) {
        activity = notificationCenterActivity;
        data = messageItemData;
    }

    /**
     * The execute arguments are ignored. The local notification record is deleted only after
     * deleteMessages reports success, so a failure leaves both in place.
     */
    protected Boolean deleteMessage(String... ids) {
        // A one-element array is built from data.id; for example, id 42 becomes {"42"}.
        boolean result = NotificationCenterActivity.deleteMessages(new String[] {
            String.valueOf(data.id)
        }, activity);
        if (result) {
            WifiMessage.NotificationMessage.deleteNotification(String.valueOf(data.id), activity);
        }
        return result;
    }

    protected void onMessageDeleted(Boolean result) {
        // The dialog is not dismissed while the activity is finishing, because it is closing
        // anyway.
        if (!activity.isFinishing()) {
            // This dismisses the dialog created in onPreExecute, which AsyncTask always runs
            // before onPostExecute.
            progressDialog.dismiss();
        }
        if (result) {
            // The item is removed by object identity from the shared list, then the adapter
            // refreshes the view.
            NotificationCenterActivity.notificationItems.remove(data);
            activity.adapter.notifyDataSetChanged();
            Toast.makeText(activity, R.string.wall_deleting_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.wall_deleting_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Runs on a worker thread and does only the storage calls; all UI work stays in
        // onPostExecute.
        return deleteMessage(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onMessageDeleted(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null,
                        activity.getString(R.string.wall_deleting));
        // Cancelling the dialog cancels the task. onPostExecute is then skipped, so neither a
        // toast nor the list update happens.
        progressDialog.setOnCancelListener(new DeleteDialogCancelListener(this));
    }
}
