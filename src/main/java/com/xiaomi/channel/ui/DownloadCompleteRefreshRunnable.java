/*
 * Redraws the conversation list after a download finishes and writes a fixed message to the log.
 * Post it to the UI thread, since it touches the adapter.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadCompleteRefreshRunnable implements Runnable {

    final ConversationListActivity activity;

    DownloadCompleteRefreshRunnable(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        final String message;

        activity.mConversationAdapter.notifyDataSetChanged();
        message = "\u4e0b\u8f7d\u5b8c\u6bd5\uff0c\u901a\u77e5\u754c\u9762\u5237\u65b0";
        MyLog.info(message);
    }
}
