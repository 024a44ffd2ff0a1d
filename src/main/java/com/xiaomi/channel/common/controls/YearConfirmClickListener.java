/*
 * Hands the activity's university, department and chosen enterYear to its exitable's exitActivity.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class YearConfirmClickListener implements View.OnClickListener {
    final GuideChooseEnterYear activity;

    YearConfirmClickListener(GuideChooseEnterYear activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.exitable.exitActivity(
                this.activity.university,
                this.activity.department, this.activity.enterYear);
    }
}
