/*
 * Handles a tap on the name card's send-message button. It records statistic 2238 and builds an
 * intent for the compose screen of the com.xiaomi.channel_mface package, carrying the buddy's
 * account id. It then hands that intent to ActionRoutingUtils.startActivityOrPrompt with the
 * activity's config remark and extra.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.ActionRoutingUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

final class ComposeClickListener implements View.OnClickListener {
    final NameCardActivity activity;
    final BuddyEntryDetail detail;
    
    ComposeClickListener(NameCardActivity activity, BuddyEntryDetail detail) {
        this.activity = activity;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        StatisticUtils.recordStatistic(activity, 2238);

        Intent i = new Intent();
        // Formats the compose prompt with the buddy's display name, which startActivityOrPrompt
        // receives as the positive-button text.
        String positiveButton = activity.getString(ResourceIds.compose_prompt, detail.entry.getDisplayName());

        i.putExtra("account_name", detail.entry.accountId);
        if(NameCardUtils.isMfaceApp(activity)){
            i.setComponent(new ComponentName("com.xiaomi.channel_mface", "com.xiaomi.channel.ui.ComposeMessageActivity"));
        }else{
            // From any other package the launcher activity is opened instead. It is told the
            // compose target and given the current login id and password as extras.
            i.setComponent(new ComponentName("com.xiaomi.channel_mface", "com.xiaomi.channel.ui.ChannelLauncherActivity"));
            i.putExtra("target_component", "com.xiaomi.channel.ui.ComposeMessageActivity");
            i.putExtra("login_miid", XiaoMiJID.getInstance(activity).getUserId());
            i.putExtra("login_password", XiaoMiJID.getInstance(activity).getPassword());
        }
        ActionRoutingUtils.startActivityOrPrompt(activity, i, positiveButton, activity.config.remark, activity.config.extra);
    }
}
