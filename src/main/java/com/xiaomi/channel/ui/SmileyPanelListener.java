/*
 * When the smiley panel reports being shown, the activity's smileyPanel view is set to 8
 * (View.GONE) and onPanelClosed runs with 0L. Hiding needs no action.
 */
package com.xiaomi.channel.ui;

class SmileyPanelListener implements com.xiaomi.channel.common.smiley.SmileyPanelListener {
    final ComposeMessageActivity activity;

    SmileyPanelListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onShown() {
        this.activity.smileyPanel.setVisibility(8);
        ComposeMessageActivity.onPanelClosed(activity, 0L);
    }

    public void onHidden() {
    }
}
