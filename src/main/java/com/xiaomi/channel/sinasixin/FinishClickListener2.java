package com.xiaomi.channel.sinasixin;

import android.view.View;

/**
 * Closes the conversation screen when clicked.
 */
class FinishClickListener2 implements View.OnClickListener {
    final SinaConversationActivity activity;

    FinishClickListener2(SinaConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
