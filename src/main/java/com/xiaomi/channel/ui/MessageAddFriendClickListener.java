/*
 * Built for one MessageListItem and a type value. On click it reads the item's message text as a
 * JID and sends it to AddFriendActivity, started from the item's context, together with the type,
 * a display nick and a fixed refer value.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.AddFriendActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;

/**
 * Opens the add friend screen for the account in the message text.
 */
class MessageAddFriendClickListener implements View.OnClickListener {
    final MessageListItem item;
    final int type;

    MessageAddFriendClickListener(MessageListItem item, int type) {
        this.item = item;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(item.context, AddFriendActivity.class);
        // Only the node part of the JID is passed as the account.
        intent.putExtra("account", JIDUtils.getNode(item.messageItem.text));
        intent.putExtra("type", type);
        // The nick falls back to the account when there is no label.
        intent.putExtra("nick", WifiMessage$Buddy.getBuddyLabelOrAccount(item.messageItem.text,
                item.context));
        // The refer value "a" is the same value MyAvatarNameCardClickListener sends to
        // NameCardActivity.
        intent.putExtra("refer", "a");
        item.context.startActivity(intent);
    }

}
