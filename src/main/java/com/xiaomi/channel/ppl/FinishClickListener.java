/*
 * Closes the compose activity when the view is clicked, with no confirmation and no cleanup of its
 * own.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    private final PPLComposeActivity activity;

    FinishClickListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
