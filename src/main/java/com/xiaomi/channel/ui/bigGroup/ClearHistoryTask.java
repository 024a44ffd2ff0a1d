/*
 * Clears the chat history of the group shown in GroupSettingActivity. onPreExecute shows a
 * progress dialog on the main thread before any work starts. The worker thread then deletes the
 * message thread keyed by the group buddy's row id, and onPostExecute dismisses the dialog.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.providers.WifiMessage;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel_mface.R;

class ClearHistoryTask extends AsyncTask<Void, Void, Void> {
    final GroupSettingActivity activity;

    private Dialog dialog;

    ClearHistoryTask(GroupSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... v) {
        // With no group buddy loaded nothing is deleted, but the dialog is still dismissed
        // afterwards.
        if (activity.groupBuddy != null) {
            WifiMessage.Threads.deleteThread(activity.groupBuddy.rowId,
                            activity);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(activity, null,
                        activity.getString(R.string.group_setting_clearing));
    }

    @Override
    protected void onPostExecute(Void result) {
        // Dismissal is skipped when the dialog is already gone or the activity is finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
