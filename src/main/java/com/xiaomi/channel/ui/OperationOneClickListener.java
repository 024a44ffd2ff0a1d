/*
 * Records statistic 2091 and opens the name card flow with operation value 1 under
 * "extra_intent_operation".
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class OperationOneClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    OperationOneClickListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // OperationTwoClickListener records the same statistic id but passes 2, so only the
        // operation value tells the two apart.
        MiliaoStatistic.recordStatistic(activity.mContext, 2091);
        activity.startNameCardActivity("extra_intent_operation", 1);
    }
}
