/*
 * Click handler that finishes the SinaConversationActivity it was built with, on whatever view it
 * is set.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;

/**
 * Closes the conversation screen when clicked.
 */
class SinaConversationFinishClickListener implements View.OnClickListener {
    final SinaConversationActivity activity;

    SinaConversationFinishClickListener(SinaConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
