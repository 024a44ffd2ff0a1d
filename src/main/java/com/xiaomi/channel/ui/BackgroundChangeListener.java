/*
 * Passes a background-selection change on to the tab activity, which reapplies its background at
 * once.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;

class BackgroundChangeListener implements BackgroundSelectActivity.OnBackgroundChangeListener {
    final XMTabActivity activity;

    BackgroundChangeListener(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackgroundChanged() {
        this.activity.applyBackground();
    }
}
