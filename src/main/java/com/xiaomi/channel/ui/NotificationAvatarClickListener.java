/*
 * Built per notification item together with its adapter. A click opens NameCardActivity for the
 * first entry of item.users; the intent is built from adapter.context but started through
 * adapter.activity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;

/**
 * Opens the name card of the item's first sender.
 */
class NotificationAvatarClickListener implements View.OnClickListener {
    final BatchNotificationListAdapter adapter;
    final NotificationCenterActivity.NotificationMessageItemData item;

    NotificationAvatarClickListener(BatchNotificationListAdapter adapter, NotificationCenterActivity.NotificationMessageItemData item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, NameCardActivity.class);
        // Requires at least one sender; the uuid is converted to a JID for the card.
        intent.putExtra("account", JIDUtils.toXiaomiJid(this.item.users.get(0).uuid));
        adapter.activity.startActivity(intent);
    }

}
