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

    FriendItemClickListener(FindFriendActivity findfriendactivity) {
        activity = findfriendactivity;
    }
    //点击事件
    public void onItemClick(AdapterView adapterview, View view, int position, long l)
    {
        Intent intent3;
        // Adapter positions exclude header rows; without subtracting them, taps would open the
        // wrong entry.
        position -= activity.getBouncingListView().getHeaderViewsCount();//去掉headerview的个数
        // Taps on headers (negative) or footers (past the count) are ignored.
        if(position < 0 || position >= activity.adapter.getCount())
            return;
        RecommendedMayKnowUserEntry recommendedmayknowuserentry = (com.xiaomi.channel.data.RecommendedMayKnowUserEntry)activity.recommendedUsers.get(position);
        if(recommendedmayknowuserentry != null)
        {
            // Group entries open group settings keyed by uuid; all others are treated as users and
            // open a name card with a JID built from the uuid.
            if("group".equals(recommendedmayknowuserentry.getExtraInfo()))
            {
                intent3 = new Intent(activity, GroupSettingActivity.class);
                intent3.putExtra("group_Id", recommendedmayknowuserentry.uuid);
            } else
            {
                intent3 = new Intent(activity, NameCardActivity.class);
                intent3.putExtra("account", JIDUtils.toXiaomiJid(recommendedmayknowuserentry.uuid));
                intent3.putExtra("nick", recommendedmayknowuserentry.nickName);
                intent3.putExtra("refer", recommendedmayknowuserentry.ref);
            }
            // Only reached for a non-null entry, so no empty screen is opened.
            activity.startActivity(intent3);
            MiliaoStatistic.recordAction(activity, 0x851);
        }
    }
}
