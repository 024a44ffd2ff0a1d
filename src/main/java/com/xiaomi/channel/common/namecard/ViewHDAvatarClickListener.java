/*
 * Click listener for one avatar: it records statistic 2216, then opens HDAvatarViewActivity with
 * the whole buddy detail under "bed" and its own avatar index under "avatar_index".
 */
package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.HDAvatarViewActivity;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

final class ViewHDAvatarClickListener implements View.OnClickListener {
    final NameCardActivity activity;
    final int avatarIndex;

    ViewHDAvatarClickListener(NameCardActivity namecardActivity, int i) {
        activity = namecardActivity;
        avatarIndex = i;
    }

    @Override
    public void onClick(View view) {
        StatisticUtils.recordStatistic(activity, 2216);
        Intent intent = new Intent(activity, HDAvatarViewActivity.class);
        intent.putExtra("bed", activity.buddyDetail);
        // The index is asserted to differ from -1 before it is put into the intent.
        CommonUtils.assertTrue(-1 != avatarIndex);
        intent.putExtra("avatar_index", avatarIndex);
        activity.startActivity(intent);
    }
}
