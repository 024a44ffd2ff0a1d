/*
 * Deletes the conversation threads selected in the list adapter on a worker thread, then leaves
 * edit mode. It reaches the conversation list activity through
 * dialogListener.clickListener.activity. It keeps the dialog it was given so that it can dismiss
 * it, along with its own progress dialog, once the work finishes.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.xiaomi.channel_mface.R;

/**
 * Deletes the selected threads while a progress dialog that can't be cancelled is showing.
 */
class DeleteSelectedThreadsTask extends AsyncTask {

    final DeleteDialogClickListener dialogListener;
    final DialogInterface dialog;
    ProgressDialog progressDialog;

    DeleteSelectedThreadsTask(DeleteDialogClickListener dialogListener, DialogInterface dialog) {
        this.dialogListener = dialogListener;
        this.dialog = dialog;
        // The progress dialog is built with the activity's mContext here but shown only in
        // onPreExecute.
        progressDialog = new ProgressDialog(dialogListener.clickListener.activity.mContext);
    }

    protected Void deleteThreads(Void... params) {
        // With nothing selected, no delete call is made, yet onDeleteFinished still exits edit
        // mode and closes both dialogs.
        if (dialogListener.clickListener.activity.mConversationAdapter.selectedIds.size() > 0) {
            // Every selected id is deleted on a worker thread, one call per thread.
            for (Long threadId : dialogListener.clickListener.activity.mConversationAdapter.selectedIds) {
                WifiMessage.Threads.deleteThread(threadId,
                        dialogListener.clickListener.activity);
            }
        }
        return null;
    }

    /**
     * After deletion, edit mode ends and both the confirm dialog and the progress dialog are
     * dismissed.
     */
    protected void onDeleteFinished(Void unused) {
        // Runs on the UI thread from onPostExecute, after every delete call has returned.
        this.dialogListener.clickListener.activity.exitEditMode();
        this.dialog.dismiss();
        this.progressDialog.dismiss();
    }

    @Override
    protected Object doInBackground(Object[] p) {
        // The arguments are passed through, but deleteThreads ignores them.
        return deleteThreads((Void[]) p);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDeleteFinished((Void) result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog can't be cancelled, so the user can't dismiss it while the delete runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(dialogListener.clickListener.activity.getString(R.string.deleting));
        progressDialog.show();
        return;
    }

}
