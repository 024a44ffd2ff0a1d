/*
 * Closes the compose screen by finishing the activity when the attached view is clicked.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    CloseClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.finish();
    }
}
