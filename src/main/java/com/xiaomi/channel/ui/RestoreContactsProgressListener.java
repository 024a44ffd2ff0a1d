/*
 * Passes restore progress callbacks to the restore screen. Each progress value and the finish
 * signal is posted through runOnUiThread as a runnable, so the activity's views are changed only
 * on the UI thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.sync.ProgressCallback;

class RestoreContactsProgressListener implements ProgressCallback {
    final RestoreContactsActivity activity;

    RestoreContactsProgressListener(RestoreContactsActivity restoreContactsActivity) {
        this.activity = restoreContactsActivity;
    }

    @Override
    public void onFinished() {
        this.activity.runOnUiThread(new RestoreContactsDoneRunnable(this));
    }

    @Override
    public void onProgress(float f) {
        this.activity.runOnUiThread(new RestoreContactsProgressUpdater(this, f));
    }
}
