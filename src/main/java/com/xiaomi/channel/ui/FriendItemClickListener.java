/*
 * Opens the detail screen for a tapped recommendation. Group entries open GroupSettingActivity
 * with the group ID. Other entries open a name card with the ID converted to a JID, plus nickname
 * and referrer. A statistic action is recorded after the launch.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.ui.bigGroup.GroupSettingActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class FriendItemClickListener implements AdapterView.OnItemClickListener {
    final FindFriendActivity activity;

    FriendItemClickListener(FindFriendActivity activity) {
        this.activity = activity;
    }
    //点击事件
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        Intent intent;
        position -= activity.getBouncingListView().getHeaderViewsCount();//去掉headerview的个数
        // A tap on a header gives a negative index and one past the data gives an index at or
        // above getCount, so both are ignored. With one header, list position 1 maps to entry 0.
        if(position < 0 || position >= activity.adapter.getCount())
            return;
        RecommendedMayKnowUserEntry entry = activity.recommendedUsers.get(position);
        // A null entry is skipped without opening anything or recording a statistic.
        if(entry != null)
        {
            if("group".equals(entry.getExtraInfo()))
            {
                intent = new Intent(activity, GroupSettingActivity.class);
                intent.putExtra("group_Id", entry.uuid);
            } else
            {
                intent = new Intent(activity, NameCardActivity.class);
                intent.putExtra("account", JIDUtils.toXiaomiJid(entry.uuid));
                intent.putExtra("nick", entry.nickName);
                intent.putExtra("refer", entry.ref);
            }
            activity.startActivity(intent);
            MiliaoStatistic.recordAction(activity, 0x851);
        }
    }
}
