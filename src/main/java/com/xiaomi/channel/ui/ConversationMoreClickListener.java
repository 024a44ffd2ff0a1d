/*
 * Click handler bound to one conversation list activity, kept in a final field set by the
 * constructor.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Records statistic event 2091, then opens the name card with operation 0.
 */
class ConversationMoreClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    ConversationMoreClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The statistic call uses the activity's mContext, not the activity itself, as its
        // context.
        MiliaoStatistic.recordEvent(activity.mContext, 2091);
        activity.startNameCardActivity("extra_intent_operation", 0);
    }
}
