/*
 * Opens a screen for the sender whose avatar was tapped in the remind list. The buddy id comes
 * from the view's Long tag. Its type picks the target: special type 8 opens GroupManagerActivity
 * and type 18 opens GroupSettingActivity, each with the account name as an extra. Other special
 * types do nothing, and ordinary buddies open NameCardActivity.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.ui.bigGroup.GroupSettingActivity;

class AvatarClickListener implements View.OnClickListener {
    final ShowRemindAdapter adapter;

    AvatarClickListener(ShowRemindAdapter showRemindAdapter) {
        this.adapter = showRemindAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        long id = ((Long) v.getTag()).longValue();
        int type = com.xiaomi.channel.providers.WifiMessage$Buddy.getTypeById(id, this.adapter.activity.context);
        if (BuddyEntry.isSpecialType(type)) {
            if (type == 8) {
                Intent intent = new Intent(this.adapter.activity.context, GroupManagerActivity.class);
                // getAccountNameById takes an int, so the long id is narrowed here; ids outside
                // the int range wrap to a different value.
                intent.putExtra("g_id", com.xiaomi.channel.providers.WifiMessage$Buddy.getAccountNameById((int) id, this.adapter.activity.context));
                this.adapter.activity.context.startActivity(intent);
            } else if (type == 18) {
                Intent settingIntent = new Intent(this.adapter.activity.context, GroupSettingActivity.class);
                settingIntent.putExtra("group_Id", com.xiaomi.channel.providers.WifiMessage$Buddy.getAccountNameById((int) id, this.adapter.activity.context));
                this.adapter.activity.context.startActivity(settingIntent);
            }
        } else {
            Intent i = new Intent(this.adapter.activity.context, NameCardActivity.class);
            BuddyEntry entry = BuddyCache.getById(id, this.adapter.activity.context);
            // When BuddyCache has no entry for the id, the tap is ignored and no screen opens.
            if (entry != null) {
                i.putExtra("account", entry.accountId);
                // The refer extra "a" is the same value NameCardClickListener sends.
                i.putExtra("refer", "a");
                this.adapter.activity.context.startActivity(i);
            }
        }
    }
}
