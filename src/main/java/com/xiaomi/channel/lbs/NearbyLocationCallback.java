/*
 * Receives the result of a location lookup. On a fix it stores the position on the controller and,
 * unless the user backed out, starts a NearbyTask for that point with the saved nearby radius. On
 * failure it shows an error with an empty message.
 */
package com.xiaomi.channel.lbs;

import com.xiaomi.channel.common.c.LocationCallback;
import com.xiaomi.channel.util.MLPreferenceUtils;

class NearbyLocationCallback implements LocationCallback {
    final NearbyLoadingController controller;

    NearbyLocationCallback(NearbyLoadingController controller) {
        this.controller = controller;
    }

    @Override
    public void onLocationFound(double latitude, double longitude) {
        controller.position = new NearbyGeoPoint(latitude, longitude);
        // A set back-pressed flag is used up here. It is cleared and no task starts, so the next
        // lookup runs normally, though the position has already been stored.
        if (!controller.isBackPressed()) {
            NearbyTask task = new NearbyTask(
                    new NearbyTaskListener(this),
                    controller.position,
                    MLPreferenceUtils.getNearbyRadius()
            );
            // The task is handed to TaskStarter through runOnUiThread, so it is executed on the UI
            // thread whatever thread delivered the location.
            controller.activity.runOnUiThread(new TaskStarter(this, task));
        } else {
            controller.setBackPressed(false);
        }
    }

    @Override
    public void onLocationFailed() {
        if (!controller.isBackPressed()) {
            controller.showError("");
        } else {
            controller.setBackPressed(false);
        }
    }
}
