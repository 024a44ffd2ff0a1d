/*
 * When a new background is picked, wraps the current wallpaper from BackgroundSelectActivity in a
 * BitmapDrawable using the activity's resources. That drawable becomes the arrow drawable of the
 * list, which must be a PullDownRefreshListView or the cast throws.
 */
package com.xiaomi.channel.ui;

import android.graphics.drawable.BitmapDrawable;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;

class WallListBackgroundChangeListener implements BackgroundSelectActivity.OnBackgroundChangeListener {

    final WallListActivity activity;

    WallListBackgroundChangeListener(WallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackgroundChanged() {
        BitmapDrawable arrowDrawable = new BitmapDrawable(
                this.activity.getResources(),
                BackgroundSelectActivity.getWallpaper(this.activity));
        ((PullDownRefreshListView) (PullDownRefreshListView) this.activity
                .getListView()).setArrowDrawable(arrowDrawable);
    }
}
