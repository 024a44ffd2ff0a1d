package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

/**
 * Leaves the screen on click, as the back key does.
 */
class FinishClickListener implements View.OnClickListener {

    FinishClickListener(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onClick(final View v) {
        activity.onBackPressed();
    }
}
