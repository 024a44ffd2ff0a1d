/*
 * Gives the find-friend list a new wallpaper drawable built from the chosen wallpaper whenever the
 * background selection changes.
 */
package com.xiaomi.channel.ui;

import android.graphics.drawable.BitmapDrawable;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;

//更换背景
class FindFriendBackgroundChangeListener implements com.xiaomi.channel.common.controls.BackgroundSelectActivity.OnBackgroundChangeListener {
    final FindFriendActivity activity;

    FindFriendBackgroundChangeListener(FindFriendActivity activity) {
        this.activity = activity;
    }

    public void onBackgroundChanged()
    {
        // Rebuilds the drawable from the current wallpaper on each change, using the activity
        // resources for density.
        BitmapDrawable bitmapdrawable = new BitmapDrawable(activity.getResources(), BackgroundSelectActivity.getWallpaper(activity));
        // The conversation list uses setListBackground, while this list takes the drawable through
        // setWallpaperDrawable.
        activity.getBouncingListView().setWallpaperDrawable(bitmapdrawable);
    }
}
