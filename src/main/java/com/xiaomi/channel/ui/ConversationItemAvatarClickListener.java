/*
 * Opens the screen behind a conversation row's avatar: one of two group screens for buddy types 8
 * and 18, otherwise the contact's name card. The buddy type is looked up by id from the provider
 * on each click.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.bigGroup.GroupSettingActivity;

class ConversationItemAvatarClickListener implements View.OnClickListener {

    final ConversationListItem item;

    final long buddyId;

    ConversationItemAvatarClickListener(ConversationListItem li, long buddyId) {
        item = li;
        this.buddyId = buddyId;
    }

    @Override
    public void onClick(View v) {
        int type = WifiMessage$Buddy.getTypeById(buddyId, item.getContext());
        String account = item.itemData.getAccount();
        // 8: group, 18: big group, anything else opens the name card
        if (type == 8) {
            Intent intent = new Intent(item.getContext(), GroupManagerActivity.class);
            // The buddy row's account name is passed as the group id under "g_id". The long id is
            // cast to int for this lookup.
            intent.putExtra("g_id",
                    WifiMessage$Buddy.getAccountNameById((int) buddyId, item.getContext()));
            item.getContext().startActivity(intent);
        } else if (type == 18) {
            Intent intent = new Intent(item.getContext(), GroupSettingActivity.class);
            // The big-group settings screen takes the same account name, but under the key
            // "group_Id".
            intent.putExtra("group_Id",
                    WifiMessage$Buddy.getAccountNameById((int) buddyId, item.getContext()));
            item.getContext().startActivity(intent);
        } else {
            // The name card receives the item's account and a fixed "a" under "refer".
            Intent espplusIntent = new Intent(item.getContext(), NameCardActivity.class);
            espplusIntent.putExtra("account", item.itemData.getAccount());
            espplusIntent.putExtra("refer", "a");
            item.getContext().startActivity(espplusIntent);
        }
    }
}
