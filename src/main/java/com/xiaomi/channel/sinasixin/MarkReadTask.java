/*
 * Sends read receipts for every unread inbound message from the current peer, marks each one read
 * locally, then refreshes the thread's unread count, all while holding the activity's lock.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;

import java.util.ArrayList;

public class MarkReadTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final SinaComposeActivity activity;

    public MarkReadTask(SinaComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void process() {
        // 获取未读消息的id集合
        synchronized (activity.lock) {
            ArrayList<String> mids = WifiMessage$SinaSms.getUnreadInboundSids(activity, activity.sinaId);
            // With nothing unread it returns before refreshing the unread count.
            if (mids.size() <= 0) {
                return;
            }

            for (int i = 0; i < mids.size(); i++) {
                String sid = mids.get(i);
                SinaSixinManager mgr = SinaSixinManager.getInstance(activity);
                // The receipt goes out through the manager first, and the local row is marked read
                // right after.
                mgr.markRead(sid);
                MyLog.info("新浪私信发送已读回执：id=" + sid);
                WifiMessage$SinaSms.markRead(activity, sid);
            }

            WifiMessage.SinaThread.refreshUnreadCount(activity, activity.sinaId);
        }
    }
}
