/*
 * Reloads the blacklist through the activity's refreshBlacklist whenever the attached view is
 * clicked.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class BlacklistRefreshClickListener implements View.OnClickListener {
    final BlacklistManagementActivity activity;
    
    BlacklistRefreshClickListener(BlacklistManagementActivity activity){
        this.activity = activity;
    }

    public void onClick(View view){
        activity.refreshBlacklist();
    }
}
