/*
 * When the contacts progress dialog is cancelled, dismisses the task's progressDialog and calls
 * cancel(false). With false, a running doInBackground is not interrupted, but onPostExecute is
 * skipped.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;

class FindContactsCancelListener implements DialogInterface.OnCancelListener {
    final FindExternalContactsTask task;

    FindContactsCancelListener(FindExternalContactsTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.progressDialog.dismiss();

        task.cancel(false);
    }
}
