/*
 * Opens the name card of a conversation's target when its avatar is tapped. ConversationAdapter
 * creates one listener for each bound row, and the activity held by the adapter starts
 * NameCardActivity.
 */
package com.xiaomi.channel.sixin;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;

class AvatarClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;
    final ConversationItem item;

    AvatarClickListener(ConversationAdapter writer,
            ConversationItem conversationItem) {
        adapter = writer;
        this.item = conversationItem;
    }

    @Override
    public void onClick(View v) {
        // targetId is turned into a full account before it goes into the "account" extra.
        String account = JIDUtils.getFullAccount(item.targetId);
        Intent intent = new Intent(adapter.conversationActivity,
                NameCardActivity.class);
        intent.putExtra("account", account);
        adapter.conversationActivity.startActivity(intent);
    }
}
