/*
 * Opens a chat with the first user of a notification item. The item is marked read, the uuid is
 * turned into an account JID, and BuddyCache decides the outcome. A cached buddy with buddyType 1
 * starts ComposeMessageActivity with that account; anyone else, including an uncached user, gets a
 * toast instead.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel_mface.R;

class OpenChatClickListener implements View.OnClickListener {
    final NotificationListAdapter adapter;
    final NotificationCenterActivity.NotificationMessageItemData data;

    OpenChatClickListener(NotificationListAdapter notificationListAdapter,
                    NotificationCenterActivity.NotificationMessageItemData messageItemData) {
        adapter = notificationListAdapter;
        data = messageItemData;
    }

    @Override
    public void onClick(View v) {
        // Marking read happens before the buddy check, so the item counts as read even when no
        // chat opens.
        adapter.activity.markItemAsRead(data);
        String account = JIDUtils.toXiaomiJid(data.users.get(0).uuid);
        BuddyEntry buddyEntry = BuddyCache.getByAccount(account, adapter.context);
        if (buddyEntry != null && buddyEntry.buddyType == 1) {
            Intent intent = new Intent(adapter.context, ComposeMessageActivity.class);
            intent.putExtra("account_name", account);
            adapter.activity.startActivity(intent);
        } else {
            Toast.makeText(adapter.context, R.string.notification_not_be_friend_tip,
                            Toast.LENGTH_SHORT).show();
        }
    }
}
