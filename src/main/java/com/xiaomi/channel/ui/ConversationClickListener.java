/*
 * On click, records statistic event 2030 against the conversation list activity and then switches
 * that activity into search mode.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class ConversationClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    ConversationClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordEvent(activity, 2030);
        activity.enterSearchMode();
    }
}
