/*
 * Click handler that finishes the LBSCompleteUserProfileActivity it was built with, whichever view
 * was clicked.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final LBSCompleteUserProfileActivity activity;

    FinishClickListener(LBSCompleteUserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
