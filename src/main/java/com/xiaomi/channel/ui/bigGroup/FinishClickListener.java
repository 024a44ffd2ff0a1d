package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

/**
 * Closes the activity on click.
 */
class FinishClickListener implements View.OnClickListener {

    FinishClickListener(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onClick(final View v) {
        activity.finish();
    }
}
