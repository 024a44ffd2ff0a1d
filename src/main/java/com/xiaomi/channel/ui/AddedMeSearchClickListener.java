/*
 * Click handler that asks AddedMeListActivity to show its search bar. It keeps no state besides
 * the activity.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class AddedMeSearchClickListener implements View.OnClickListener {
    final AddedMeListActivity activity;

    AddedMeSearchClickListener(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any click on the bound view shows the search bar.
        activity.showSearchBar();
    }
}
