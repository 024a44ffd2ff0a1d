/*
 * Finishes GroupListActivity on any click; the view argument is ignored, so one instance can serve
 * several views.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Closes the group list activity.
 */
public class GroupListFinishClickListener implements View.OnClickListener {

    final GroupListActivity activity;
    
    GroupListFinishClickListener(GroupListActivity ctx) { this.activity = ctx; }
    
    @Override
    public void onClick(View v) { activity.finish(); }
    
}
