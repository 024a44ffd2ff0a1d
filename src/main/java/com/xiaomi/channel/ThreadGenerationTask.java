/*
 * Async task that rebuilds the message threads behind a progress dialog. onPreExecute shows the
 * dialog on the UI thread, doInBackground retries the rebuild, and onPostExecute dismisses the
 * dialog and, on failure, offers a retry that starts a new task.
 */
package com.xiaomi.channel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

class ThreadGenerationTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set in onPreExecute and dismissed in showResult, so it exists before the result arrives.
     */
    ProgressDialog progressDialog;
    final VersionManager manager;

    ThreadGenerationTask(VersionManager manager) {
        this.manager = manager;
    }

    protected Boolean generateThreads(Void... params) {
        // Makes up to three attempts with a one-second pause after each failure; if all fail, the
        // log shows retries 1, 2 and 3 and the result is false.
        for (int attempt = 0; attempt < 3; ++attempt) {
            if (WifiMessage.Threads.rebuildThreads(manager.context)) {
                return Boolean.TRUE;
            }

            try {
                MyLog.d("fail to generate threads, retry:" + (1 + attempt));
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }

        return false;
    }

    protected void showResult(Boolean result) {
        progressDialog.dismiss();

        // Only a failed rebuild shows the alert; cancel just closes it.
        if (!result) {
            new AlertDialog.Builder(manager.context)
                    .setMessage(R.string.upgrading_databases_failed)
                    .setPositiveButton(R.string.retry,
                            new RetryUpgradeListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
        }

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return generateThreads(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(manager.context, "",
                manager.context.getString(R.string.upgrading_databases));

        super.onPreExecute();
    }
}
