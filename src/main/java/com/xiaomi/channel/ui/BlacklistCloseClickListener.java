/*
 * Closes the blacklist management screen when the attached view is clicked, by finishing the
 * owning activity.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class BlacklistCloseClickListener implements android.view.View.OnClickListener 
{

    final BlacklistManagementActivity activity;
    
    BlacklistCloseClickListener(BlacklistManagementActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
