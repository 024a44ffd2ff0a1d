/*
 * Sends read receipts for a one-to-one chat's unread incoming messages and marks them read.
 * process locks the activity's messageIdToPosition map and queries this buddy's unread rows,
 * leaving out several message types. It sends a "read" receipt for each sender message id not yet
 * in the map and records that id there. It then sets is_read=1 on every queried row by _id and
 * refreshes the thread and conversation list unread counts.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class MarkMessagesReadTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {

    final private ComposeMessageActivity activity;

    MarkMessagesReadTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void process() {
        long time;

        // The containsKey check and put on the map run under this lock, so two passes holding it
        // cannot both send a receipt for one sender id.
        synchronized (activity.messageIdToPosition) {
            Set<String> unreadMsgIds = new HashSet<String>();
            String buddyAccount = activity.buddyEntry.accountId;
            // Everything below, including the count refresh, is skipped when the buddy has no
            // positive row id or no account id.
            if ((activity.buddyEntry.rowId > 0L) && (!TextUtils.isEmpty(buddyAccount))) {
                Cursor unReadMessageListCursor = activity.getContentResolver().query(WifiMessage$Sms.CONTENT_URI,
                        new String[]{
                                "_id",
                                "sender_sms_id",
                                "sender_device_id"
                        },
                        "sender_id= ? AND multi_sender_id = 0 AND is_read=0 AND type!=3 AND type!=10 AND type!=23 AND type!=26 AND type!=28 AND type!=24",
                        new String[]{String.valueOf(activity.buddyEntry.rowId)}, null);
                ArrayList<Pair<String, String>> unReadMessageList = new ArrayList<Pair<String, String>>();
                try {
                    if (unReadMessageListCursor.moveToFirst()) {
                        do {
                            // first holds the sender_sms_id and second the sender_device_id.
                            // Column 0 (_id) is collected separately for the local update.
                            unReadMessageList.add(new Pair<String, String>(unReadMessageListCursor.getString(1), unReadMessageListCursor.getString(2)));
                            unreadMsgIds.add(unReadMessageListCursor.getString(0));
                        } while (unReadMessageListCursor.moveToNext());
                    }
                } finally {
                    unReadMessageListCursor.close();
                }

                if (unReadMessageList.size() > 0) {
                    time = System.currentTimeMillis();
                    for (Pair<String, String> unReadMessage : unReadMessageList) {
                        // An id already in the map is skipped. The stored value 1 only marks that
                        // the id is present.
                        if (!activity.messageIdToPosition.containsKey(unReadMessage.first)) {
                            activity.messageIdToPosition.put(unReadMessage.first, 1);
                            MyLog.info(String.format("\u672c\u5bf9\u8bdd\u4e2d\u6709\u672a\u8bfb\u6d88\u606f(%s)\uff0c\u53d1\u9001\u5df2\u8bfb\u56de\u6267", unReadMessage.first));
                            // The receipt address is the account id plus the device id as a
                            // resource: account "123" with device "abc" gives "123/abc". With no
                            // device id, the bare account id is used.
                            StringBuilder accountnameBuilder = new StringBuilder(activity.buddyEntry.accountId);

                            if (!TextUtils.isEmpty(unReadMessage.second)) {
                                accountnameBuilder.append("/").append(unReadMessage.second);
                            }
                            MLServiceClient.sendAckReceipt(accountnameBuilder.toString(), "read", unReadMessage.first, true, activity);
                            time += 1L;
                        }
                    }

                    // Every queried row is marked read, including rows whose receipt was skipped
                    // because their id was already in the map.
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put("is_read", Integer.valueOf(1));
                    activity.getContentResolver().update(WifiMessage$Sms.CONTENT_URI,
                            contentvalues, "_id in (" + StringUtils.join(unreadMsgIds, ",") + ")",
                            null);
                }
                // This runs on every pass with a valid buddy, even when nothing was unread. The
                // second argument is true only when buddyType is 8.
                WifiMessage.Threads.refreshUnreadCount(activity.buddyEntry.rowId,
                        activity.buddyEntry.buddyType == 8, activity.getApplicationContext());
                ConversationListActivity.clearUnreadForBuddy(activity.buddyEntry.rowId);
            }
        }
    }
}
