/*
 * Handles the result of a channel request: a nonzero errId is shown to the user as a toast, and
 * zero counts as success.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.ResultCallback;

/**
 * Result callback listener for channel.
 */
class ChannelCallbackListener implements ResultCallback {
    final XMTabActivity activity;

    ChannelCallbackListener(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(int errId, long id) {
        // A nonzero errId is used directly as a string resource id for the message text.
        if (errId != 0) {
            CommonUtils.showToast(
                    activity.getString(errId),
                    activity);
        } else {
            // On success the returned id is stored on the activity as the latest post time.
            activity.setLatestPostTime(id);
        }
    }
}
