/*
 * Marks a buddy's unread messages of types 18 and 19 as read for the reminder screen. It selects
 * unread rows received at or after the current reminder's timestamp. For each distinct sender
 * message id it sends one read receipt and lowers the conversation list's unread count by 1. It
 * then sets is_read on every matched row and refreshes the thread's unread count.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class PopRemindMarkReadTask extends SerializedAsyncTask {
    final PopRemindActivity activity;
    private final BuddyEntry entry;

    public PopRemindMarkReadTask(PopRemindActivity activity, BuddyEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void process() {
        final Map<String, Object> mIsRead = new HashMap<String, Object>();
        final Set<String> sids = new HashSet<String>();
        String buddyAccountId = entry.accountId;
        // Nothing runs, not even the thread count refresh, unless the buddy has a positive row id
        // and a non-empty account id.
        if (entry.rowId > 0 && !TextUtils.isEmpty(buddyAccountId)) {
            // Reads the static PopRemindActivity.currentRemind, so it must be set before this task
            // runs. Only rows with multi_sender_id 0 match.
            Cursor cursor = activity.getContentResolver().query(
                    WifiMessage$Sms.CONTENT_URI,
                    new String[] { "_id", "sender_sms_id", "sender_device_id" },
                    "sender_id= ? AND multi_sender_id = 0 AND is_read=0 AND received_time >= ?  AND (type=18 OR type=19)",
                    new String[] { String.valueOf(entry.rowId), String.valueOf(PopRemindActivity.currentRemind.timestamp) }, null);
            ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(new Pair<String, String>(cursor.getString(1), cursor
                                .getString(2)));
                        sids.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            if (list.size() > 0) {
                long sendTime = System.currentTimeMillis();
                for (Pair<String, String> buddy : list) {
                    // Rows with ids a, a and b send two receipts and lower the count by 2, while
                    // all three rows are marked read.
                    if (!mIsRead.containsKey(buddy.first)) {
                        mIsRead.put(buddy.first, 1);
                        MyLog.info(String.format("本对话中有未读消息(%s)，发送已读回执", buddy.first));
                        StringBuilder recipient = new StringBuilder(entry.accountId);
                        if (!TextUtils.isEmpty(buddy.second)) {
                            // When the row has a sender device id, the recipient becomes account
                            // id, "/", then that device id.
                            recipient.append("/").append(buddy.second);
                        }
                        MLServiceClient.sendAckReceipt(recipient.toString(),
                                "read", buddy.first, true, activity.getApplicationContext());
                        sendTime++;
                        ConversationListActivity.decrementUnreadCount(1);
                    }
                }
                ContentValues values = new ContentValues();
                values.put("is_read", 1);
                // The IN clause joins the collected _id values. It is reached only when at least
                // one row matched, so the list is never empty.
                activity.getContentResolver().update(
                        WifiMessage$Sms.CONTENT_URI, values,
                        "_id in (" + StringUtils.join(sids, ",") + ")", null);
            }
            WifiMessage.Threads.refreshUnreadCount(entry.rowId, entry.isLinkedType(),
                    activity.getApplicationContext());
        }
    }
}
