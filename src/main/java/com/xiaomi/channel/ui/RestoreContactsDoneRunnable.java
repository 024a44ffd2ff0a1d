/*
 * Runs on the UI thread when a contact restore finishes. It restores the button label and
 * clickability, shows the title bar's left icon again (0 matches View.VISIBLE) and closes the
 * activity.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel_mface.R;

class RestoreContactsDoneRunnable implements Runnable {
    final RestoreContactsProgressListener listener;

    RestoreContactsDoneRunnable(RestoreContactsProgressListener restoreContactsProgressListener) {
        this.listener = restoreContactsProgressListener;
    }

    @Override
    public void run() {
        this.listener.activity.loadingButton.setText(R.string.restore_buddies);
        this.listener.activity.loadingButton.setClickable(true);
        this.listener.activity.titleBar.setLeftIconVisibility(0);
        this.listener.activity.finish();
    }
}
