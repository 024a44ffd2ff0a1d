package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.ResultCallback;

/**
 * Shows the error message, or opens the chat of the group made from the picked recipients.
 */
class ConversationOperationCallback implements ResultCallback {

    final ConversationListActivity activity;

    ConversationOperationCallback(ConversationListActivity paramConversationListActivity) {
        activity = paramConversationListActivity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(int errorString2, long deletedcount) {
        if (errorString2 != 0) {
            CommonUtils.showToast(activity.getString(errorString2), activity);
        } else {
            activity.openConversation(deletedcount);
        }
    }

}
