/*
 * Rebuilds the conversation list's background from the current wallpaper each time the selection
 * screen reports a change, and hands the new drawable to the activity's bouncing list view.
 */
package com.xiaomi.channel.ui;

import android.graphics.drawable.BitmapDrawable;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity.OnBackgroundChangeListener;

/**
 * Reapplies the chosen wallpaper as the list background whenever the selection changes.
 */
class ConversationListBackgroundChangeListener implements OnBackgroundChangeListener {

    final ConversationListActivity activity;

    ConversationListBackgroundChangeListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onBackgroundChanged() {
        // The resources are passed in so the bitmap is scaled for the screen density.
        BitmapDrawable bdBg = new BitmapDrawable(activity.getResources(), BackgroundSelectActivity.getWallpaper(activity));
        // Each change sets a freshly built drawable rather than reusing the previous one.
        activity.getBouncingListView().setListBackground(bdBg);
    }
}
