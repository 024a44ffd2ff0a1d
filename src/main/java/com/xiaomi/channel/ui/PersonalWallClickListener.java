/*
 * Click handler that records statistic 2140 and opens PersonalWallListActivity for the current
 * user alone. It passes extra_uuids as a one-element array holding the user id from the account
 * singleton.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.util.MiliaoStatistic;

class PersonalWallClickListener implements View.OnClickListener {
    final MeActivity activity;

    PersonalWallClickListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2140);
        Intent intent = new Intent(activity.context, PersonalWallListActivity.class);
        intent.putExtra("extra_uuids", new String[]{XiaoMiAccount.getInstance(activity.context).getUserId()});
        activity.startActivity(intent);
    }

}
