/*
 * Opens a message's app when a GestureDetector reports a single tap, handing the stored activity,
 * ids, gid and ctx, plus the application's appId, to OpenAppUtils.openApp.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.xiaomi.channel.data.OpenApplication;

/**
 * Opens the app of a message on a single tap. ids, gid and ctx are passed on to openApp as they
 * are: ctx "t" for a chat with one buddy, "g" for a group.
 */
public class OpenAppGestureListener extends GestureDetector.SimpleOnGestureListener {
    final Activity activity;
    final OpenApplication application;
    final String ids;
    final String gid;
    final String ctx;

    public OpenAppGestureListener(Activity activity, OpenApplication application, String ids,
            String gid, String ctx) {
        this.activity = activity;
        this.application = application;
        this.ids = ids;
        this.gid = gid;
        this.ctx = ctx;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        OpenAppUtils.openApp(activity, ids, gid, ctx, application.appId);
        // Returning true tells the GestureDetector the tap was consumed, and it is returned
        // whether or not an app could be opened.
        return true;
    }
}
