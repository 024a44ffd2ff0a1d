/*
 * Updates the restore button label with the current progress, shown as a whole percentage.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel_mface.R;

class RestoreContactsProgressUpdater implements Runnable {
    final RestoreContactsProgressListener listener;
    final float progress;

    RestoreContactsProgressUpdater(RestoreContactsProgressListener restoreContactsProgressListener, float f) {
        this.listener = restoreContactsProgressListener;
        this.progress = f;
    }

    @Override
    public void run() {
        // The fraction is scaled and truncated, not rounded, so 0.456 becomes 45 and the label
        // gets "45%".
        this.listener.activity.loadingButton.setText(this.listener.activity.getString(R.string.restoring_buddies, new Object[]{String.format("%d", new Object[]{Integer.valueOf((int) (this.progress * 100.0f))}) + "%"}));
    }
}
