/*
 * Does no work in process. On post-execute it shows the next queued dialog, unless the overlay is
 * showing or dialogs are suppressed process-wide.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;

class DialogTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final XMTabActivity activity;

    DialogTask(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void onPostExecute() {
        if (!activity.overlay.isShowing() && !XMTabActivity.sSuppressDialogs) {
            DialogListManager.getInstance().showNext();
        }
        super.onPostExecute();
    }

    @Override
    public void process() {
    }
}
