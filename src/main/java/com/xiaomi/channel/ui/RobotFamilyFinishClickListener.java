/*
 * Closes the robot family list screen on click by finishing the activity it was given.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class RobotFamilyFinishClickListener implements View.OnClickListener {
    final RobotFamilyListActivity activity;

    RobotFamilyFinishClickListener(RobotFamilyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
