/*
 * Shared by the title and the right button of the title bar, it picks its action from the clicked
 * view's id. Each branch returns at once, so at most one action runs per click.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

/**
 * A tap on the title scrolls to the top; the right button ends refreshing.
 */
class PersonalWallTitleBarClickListener implements View.OnClickListener {
    final PersonalWallListActivity activity;

    PersonalWallTitleBarClickListener(PersonalWallListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Other view ids are ignored.
        if(view.getId() == R.id.titlebar_title) {
            this.activity.getListView().setSelection(0);
            return;
        }

        if(view.getId() == R.id.titlebar_right_btn) {
            this.activity.finishRefreshing();
            return;
        }
    }
}
