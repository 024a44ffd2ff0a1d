/*
 * Closes the smiley panel: the activity hides it, the panel view is set to GONE, and onPanelClosed
 * is called with 250L.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class HidePanelClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    HidePanelClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.hideSmileyPanel();
        this.activity.smileyPanel.setVisibility(View.GONE);
        ComposeMessageActivity.onPanelClosed(activity, 250L);
    }
}
