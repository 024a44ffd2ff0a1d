package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Closes the group list activity.
 */
public class FinishClickListener3 implements View.OnClickListener {

    final GroupListActivity activity;
    
    FinishClickListener3(GroupListActivity ctx) { this.activity = ctx; }
    
    @Override
    public void onClick(View v) { activity.finish(); }
    
}
