/*
 * Click handler that records a usage statistic and then opens the message composer addressed to
 * the call's buddy, started from the call activity's context.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class ComposeMessageClickListener implements android.view.View.OnClickListener{

    final AudioCallActivity activity;

    ComposeMessageClickListener(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(activity.context, 2147);
        android.content.Intent i = ComposeMessageActivity.createIntent(activity.context, activity.buddyEntry.accountId);
        activity.context.startActivity(i);
    }
}
