/*
 * Starts another group list load when the footer is tapped, first showing the footer's progress
 * indicator and loading text.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel_mface.R;

class MemberListClickListener implements View.OnClickListener {
    final BigGroupListActivity activity;

    MemberListClickListener(BigGroupListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // 0 is View.VISIBLE. A tap is ignored while the progress shows or an earlier task is
        // unfinished, so a second load is not started over a running one.
        if ((this.activity.footerProgress.getVisibility() != 0) && ((this.activity.listTask == null) || (this.activity.listTask.getStatus() == AsyncTask.Status.FINISHED))) {
            this.activity.listTask = new LoadGroupListTask(this.activity,false);
            this.activity.footerText.setText(this.activity.getResources().getString(R.string.group_member_list_loading));
            this.activity.footerProgress.setVisibility(0);
            this.activity.listTask.execute(new Void[0]);
        }
    }
}
