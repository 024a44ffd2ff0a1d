/*
 * Reloads the wall list each time the observed content changes. The handler given to the
 * constructor decides which thread onChange runs on, as ContentObserver delivers changes through
 * it.
 */
package com.xiaomi.channel.ui;

import android.database.ContentObserver;
import android.os.Handler;

class WallContentObserver extends ContentObserver {

    final WallListActivity activity;

    WallContentObserver(WallListActivity wallListActivity, Handler handler) {
        super(handler);
        activity = wallListActivity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // false is passed through to refreshWallList on every change.
        activity.refreshWallList(false);
    }
}
