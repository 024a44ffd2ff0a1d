/*
 * Starts recipient selection from the conversation list after recording a statistic, capping the
 * selection and passing one type and one mode.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.util.MiliaoStatistic;

class PickRecipientsClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    PickRecipientsClickListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordStatistic(activity, 2032);
        Intent intent = new Intent(activity, RecipientsSelectActivity.class);
        // The selection cap is one less than Constants.debugLimit, so it is 9 when that limit is
        // 10.
        intent.putExtra("ext_max_sel", Constants.debugLimit - 1);
        intent.putExtra("extra_selected_types", new int[]{2});
        intent.putExtra("extra_selected_modes", new int[]{1});
        // DEFAULT_MAX_SELECTION is also the request code, so the result comes back under that
        // value.
        activity.startActivityForResult(intent, RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
    }
}
