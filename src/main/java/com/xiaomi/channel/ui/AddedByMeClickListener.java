/*
 * Forwards clicks on the view it is attached to to the activity's showSearch, through a stored
 * reference to that activity.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class AddedByMeClickListener implements android.view.View.OnClickListener {
    final AddedByMeListActivity activity;

    AddedByMeClickListener(AddedByMeListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.showSearch();
    }
}
