/*
 * Uploads the device contacts in batches in the background while keeping a status notification up
 * to date. onPreExecute creates the shared notification and its pending intent, which the progress
 * and result updates then reuse. It must therefore run before them, which AsyncTask ensures.
 */
package com.xiaomi.channel.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.channel.util.ExportVCardUtil;
import com.xiaomi.channel_mface.R;

class UploadAddressBookTask extends AsyncTask<Void, Integer, Boolean> {
    final UploadAddressBookDialog dialog;
    private Notification notification;
    private PendingIntent pendingIntent;

    UploadAddressBookTask(UploadAddressBookDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns true only when the exporter ends with an empty batch; a negative batch ends the loop
     * with false. For example, 250 contacts exported as 100, 100 and 50 publish 0, 100, 200 and
     * 250 of 250, then stop when the next batch is 0.
     */
    protected Boolean runUpload(Void... pathToData) {
        int total, uploaded, batch;
        ExportVCardUtil exporter = new ExportVCardUtil(dialog.getContext());
        total = exporter.countContacts();
        uploaded = 0;
        // export in batches until a batch is empty; a negative batch means failure
        for (;;) {
            publishProgress(uploaded, total);
            // exportContacts is given the running offset, so each batch starts where the previous
            // one ended.
            batch = exporter.exportContacts(uploaded);
            uploaded += batch;
            if (batch <= 0) break;
        }
        if (batch == 0) return true;
        else return false;
    }

    protected void showUploadResult(Boolean result) {
        if (result) {
            dialog.showNotification(
                    notification, pendingIntent,
                    dialog.context.getString(R.string.miliao),
                    dialog.context.getString(R.string.upload_address_book_succeed));
        } else {
            // On failure the notification opens the preferences screen instead of the main tab
            // screen prepared in onPreExecute.
            Intent intent = new Intent(dialog.context, PreferencesActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    dialog.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            dialog.showNotification(
                    notification, pendingIntent,
                    dialog.context.getString(R.string.miliao),
                    dialog.context.getString(R.string.upload_address_book_failed));
        }
    }

    /**
     * values are the uploaded count and the total count published by runUpload, in that order.
     */
    protected void showUploadProgress(Integer... values) {
        dialog.showNotification(
                notification, pendingIntent,
                dialog.context.getString(R.string.miliao),
                dialog.context.getString(
                        R.string.upload_address_book_progress, values[0], values[1]));
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runUpload(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showUploadResult(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        Intent intent = new Intent(dialog.context, XMTabActivity.class);
        pendingIntent = PendingIntent.getActivity(
                dialog.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification(
                R.drawable.new_message_notification,
                dialog.context.getString(R.string.upload_address_book),
                System.currentTimeMillis());
    }

    @Override
    protected void onProgressUpdate(Integer... eventData) {
        showUploadProgress(eventData);
    }
}
