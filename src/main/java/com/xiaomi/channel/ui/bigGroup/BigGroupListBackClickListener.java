/*
 * Closes the big-group list activity when the view is clicked, by calling finish on the activity
 * it was given.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

class BigGroupListBackClickListener implements View.OnClickListener {
    final BigGroupListActivity activity;

    BigGroupListBackClickListener(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
