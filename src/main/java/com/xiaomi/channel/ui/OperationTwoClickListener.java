/*
 * Records statistic 2091 and opens the name card flow with operation value 2 under
 * "extra_intent_operation".
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class OperationTwoClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    OperationTwoClickListener (ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // The statistic id is shared with OperationOneClickListener, so only the operation value 2
        // tells this entry apart.
        MiliaoStatistic.recordStatistic(activity.mContext, 2091);
        activity.startNameCardActivity("extra_intent_operation", 2);
    }
}
