/*
 * Runnable posted by ListItemDownloadListener.onComplete. Like ListRefreshDoneRunnable, it calls
 * notifyDataSetChanged on the item's conversation and logs; only the message text differs.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class ListRefreshFailedRunnable implements Runnable {
    final ListItemDownloadListener parent;

    ListRefreshFailedRunnable(ListItemDownloadListener listItemDownloadListener) {
        this.parent = listItemDownloadListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.parent.item.conversation.notifyDataSetChanged();
        MyLog.c("下载失败，通知界面刷新");
    }
}
