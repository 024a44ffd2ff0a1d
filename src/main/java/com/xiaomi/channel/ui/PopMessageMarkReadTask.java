/*
 * Marks a buddy's unread messages as read. It queries the buddy's unread rows received at or after
 * the activity's receivedTime and sends one read receipt per distinct sender message id. It then
 * sets is_read on every matched row, refreshes the thread's unread count and cancels a
 * notification.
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
import com.xiaomi.channel.util.MLNotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class PopMessageMarkReadTask extends SerializedAsyncTask {
    final PopMessageActivity activity;
    private final BuddyEntry entry;

    public PopMessageMarkReadTask(PopMessageActivity activity, BuddyEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void process() {
        final Map<String, Object> mIsRead = new HashMap<String, Object>();
        final Set<String> sids = new HashSet<String>();
        String buddyAccountId = entry.accountId;
        // Nothing runs, not even the count refresh or notification cancel, unless the buddy has a
        // positive row id and a non-empty account id.
        if (entry.rowId > 0 && !TextUtils.isEmpty(buddyAccountId)) {
            // Only rows with multi_sender_id 0 qualify, and types 3, 10 and 33 are excluded.
            // Columns 0, 1 and 2 are the row id, the sender's message id and the sender's device
            // id.
            Cursor cursor = activity.getContentResolver().query(WifiMessage$Sms.CONTENT_URI,
                    new String[] { "_id", "sender_sms_id", "sender_device_id" },
                    "sender_id= ? AND multi_sender_id = 0 AND is_read=0 AND type!=3 AND type!=10 AND type!=33 AND received_time >= ? ",
                    new String[] { String.valueOf(entry.rowId), String.valueOf(activity.receivedTime) }, null);
            ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(new Pair<String, String>(cursor.getString(1), cursor.getString(2)));
                        sids.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            if (list.size() > 0) {
                long sendTime = System.currentTimeMillis();
                for (Pair<String, String> buddy : list) {
                    // Duplicate sender message ids send a single receipt. For example, rows with
                    // ids a, a and b send two receipts, yet all three row ids are marked read.
                    if (!mIsRead.containsKey(buddy.first)) {
                        mIsRead.put(buddy.first, 1);
                        MyLog.info(String.format("本对话中有未读消息(%s)，发送已读回执", buddy.first));
                        // The recipient is the account id, plus "/" and the device id when the row
                        // has one.
                        StringBuilder recipient = new StringBuilder(entry.accountId);
                        if (!TextUtils.isEmpty(buddy.second)) {
                            recipient.append("/").append(buddy.second);
                        }
                        MLServiceClient.sendAckReceipt(recipient.toString(), "read", buddy.first,
                                true, activity);
                        sendTime++;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("is_read", 1);
                // Joins the collected _id values with commas. This runs only when a row matched,
                // so the IN list is never empty.
                activity.getContentResolver().update(WifiMessage$Sms.CONTENT_URI, values,
                        "_id in (" + StringUtils.join(sids, ",") + ")", null);
            }
            WifiMessage.Threads.refreshUnreadCount(entry.rowId, entry.isLinkedType(), activity.getApplicationContext());
            MLNotificationUtils.cancelNotification(activity, 1);
        }
    }
}
