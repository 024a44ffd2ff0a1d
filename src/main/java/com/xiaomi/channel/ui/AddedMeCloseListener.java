/*
 * Click handler that closes the owning AddedMeListActivity by calling finish() on it when the view
 * is tapped.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class AddedMeCloseListener implements android.view.View.OnClickListener {
    final AddedMeListActivity activity;

    AddedMeCloseListener(AddedMeListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
