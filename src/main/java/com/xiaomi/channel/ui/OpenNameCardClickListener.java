/*
 * Opens the name card of a notification item's first user after marking the item read. The account
 * JID built from that user's uuid is passed as the "account" extra. The adapter binds this
 * listener to the avatar of add-type rows.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;

class OpenNameCardClickListener implements View.OnClickListener {
    final NotificationListAdapter adapter;
    final NotificationCenterActivity.NotificationMessageItemData data;

    OpenNameCardClickListener(NotificationListAdapter notificationListAdapter,
                    NotificationCenterActivity.NotificationMessageItemData messageItemData) {
        adapter = notificationListAdapter;
        data = messageItemData;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.markItemAsRead(data);
        Intent intent = new Intent(adapter.context, NameCardActivity.class);
        intent.putExtra("account",
                        JIDUtils.toXiaomiJid(data.users.get(0).uuid));
        adapter.activity.startActivity(intent);
    }
}
