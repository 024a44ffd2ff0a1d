/*
 * Click handler that records a statistic and then opens MyCardActivity, passing the name card's
 * buddy detail as the "MY_BED" extra.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.mycard.MyCardActivity;
import com.xiaomi.channel.common.utils.StatisticUtils;

final class MyCardClickListener implements android.view.View.OnClickListener {
    final NameCardActivity activity;

    MyCardClickListener(NameCardActivity namecardactivity) {
        activity = namecardactivity;
    }

    @Override
    public void onClick(View view) {
        StatisticUtils.recordStatistic(activity, 2232);
        Intent intent = new Intent(activity, MyCardActivity.class);
        intent.putExtra("MY_BED", activity.buddyDetail);
        // 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP. If MyCardActivity is already in the task,
        // the activities above it are closed instead of a second copy being stacked.
        intent.addFlags(0x4000000);
        activity.startActivity(intent);
    }
}
