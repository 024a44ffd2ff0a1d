/*
 * Reports the outcome of a location lookup to the page through OpenAppBridge, but only while the
 * activity is not finishing; otherwise it just logs.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;

import com.xiaomi.channel.common.c.LocationCallback;
import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

final class PageLoadCallback implements LocationCallback{

    final Activity activity;
    final String pluginName;
    final String id;

    PageLoadCallback(Activity activity, String pluginName, String id) {
        this.activity = activity;
        this.pluginName = pluginName;
        this.id = id;
    }

    @Override
    public void onLocationFailed() {
        // Failure is sent through sendErrorStatus rather than as a hand-built list.
        if (!activity.isFinishing()) {
            OpenAppBridge.sendErrorStatus(activity, pluginName, id);
        }
        else {
            MyLog.c("WebViewActivity has been cancelled.");
        }
    }

    @Override
    public void onLocationFound(double latitude, double longitude) {
        if (!activity.isFinishing()) {
            List<String> complete = new ArrayList<String>();
            complete.add(pluginName);
            complete.add(id);
            complete.add("complete");
            // Coordinates go out as String.valueOf text, for example "39.9" and "116.4", latitude
            // first, right after "complete".
            complete.add(String.valueOf(latitude));
            complete.add(String.valueOf(longitude));
            OpenAppBridge.sendStatusIntent(activity, complete);
        }
        else {
            MyLog.c("WebViewActivity has been cancelled.");
        }
    }
}
