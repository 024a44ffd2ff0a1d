/*
 * Finishes an upload on an AsyncTask background thread: marks the record UPLOADED with no error
 * text, saves it, then reports its progress and its completion through the task's listener.
 */
package com.xiaomi.channel.common.upload;

import android.os.AsyncTask;

class PublishTask extends AsyncTask<Void, Void, Void> {
    final UploadTask task;
    PublishTask(UploadTask task) {
        this.task = task;
    }

    @Override
    protected Void doInBackground(Void... params) {
        task.task.result = UploadRecord.STATE_UPLOADED;
        task.task.errorText = "";
        task.manager.saveTask(task.task);
        task.notifyProgress((int)task.task.getProgress());
        task.notifyComplete();
        return null;
    }
}
