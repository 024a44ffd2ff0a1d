/*
 * Finishes the personal wall list activity when the view it is attached to is clicked, so that
 * view acts as a back button.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final PersonalWallListActivity activity;

    BackClickListener(PersonalWallListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
