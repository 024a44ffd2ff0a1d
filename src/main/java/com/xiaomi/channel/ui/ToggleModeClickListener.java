/*
 * Toggles the message list between normal and selection mode, then has the activity refresh its UI
 * for the mode just set on the adapter.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ToggleModeClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    ToggleModeClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (this.activity.messageAdapter.isSelectionMode()) {
            this.activity.messageAdapter.exitSelectionMode();
        } else {
            this.activity.messageAdapter.enterSelectionMode();
        }
        this.activity.updateSelectionMode();
    }
}
