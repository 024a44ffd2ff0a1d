package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.ResultCallback;

/**
 * Shows the error message, or opens the chat of the group made from the picked recipients.
 */
class ConversationOperationCallback implements ResultCallback {

    final ConversationListActivity activity;

    ConversationOperationCallback(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(int error, long deletedcount) {
        if (error != 0) {
            CommonUtils.showToast(activity.getString(error), activity);
        } else {
            activity.openConversation(deletedcount);
        }
    }

}
