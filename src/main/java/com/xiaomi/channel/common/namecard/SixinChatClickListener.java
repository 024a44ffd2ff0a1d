/*
 * Opens a private chat with the buddy shown on a name card. The intent carries the target's node
 * id, avatar, display name and a from_kind flag. When NameCardUtils.isMfaceApp holds, it is sent
 * straight to the compose screen. Otherwise it goes to the launcher, with the compose screen named
 * as target and the current login attached. ActionRoutingUtils then starts it or shows a prompt
 * built from the buddy's name and the activity's config.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.ActionRoutingUtils;
import com.xiaomi.channel.common.utils.JIDUtils;

final class SixinChatClickListener implements View.OnClickListener {
    final NameCardActivity activity;
    final BuddyEntryDetail detail;

    SixinChatClickListener(NameCardActivity namecardActivity, BuddyEntryDetail buddyentrydetail) {
        activity = namecardActivity;
        detail = buddyentrydetail;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("target_id", JIDUtils.getNode(activity.buddyDetail.entry.accountId));
        // from_kind is true only for buddy types 17 and 6; every other type gives false.
        intent.putExtra("from_kind", 17 == activity.buddyDetail.entry.buddyType || 6 == activity.buddyDetail.entry.buddyType);
        intent.putExtra("target_avatar", activity.buddyDetail.entry.photoUrl);
        intent.putExtra("target_name", activity.buddyDetail.entry.getDisplayName());
        // The prompt names the buddy from the detail handed to this listener.
        String s = activity.getString(ResourceIds.sixin_open_prompt, new Object[] {
            detail.entry.getDisplayName()
        });
        if (NameCardUtils.isMfaceApp(activity))
        {
            intent.setComponent(new ComponentName("com.xiaomi.channel_mface", "com.xiaomi.channel.sixin.SixinComposeActivity"));
        } else
        {
            // Route through the launcher, handing over the login so the target app can sign in first
            intent.setComponent(new ComponentName("com.xiaomi.channel_mface", "com.xiaomi.channel.ui.ChannelLauncherActivity"));
            intent.putExtra("target_component", "com.xiaomi.channel.sixin.SixinComposeActivity");
            intent.putExtra("login_miid", XiaoMiJID.getInstance(activity).getUserId());
            intent.putExtra("login_password", XiaoMiJID.getInstance(activity).getPassword());
        }
        ActionRoutingUtils.startActivityOrPrompt(activity, intent, s, activity.config.remark, activity.config.extra);
    }
}
