/*
 * Receives the location result for the city picker. A found position starts a LocateCityTask that
 * reads getPoiName from the same locator. A failure shows the locate-failed hint.
 */
package com.xiaomi.channel.common.controls;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.c.LocationCallback;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class LocateCallback implements LocationCallback {
    final FindCityActivity activity;
    final LocationFinder locator;

    LocateCallback(FindCityActivity activity, LocationFinder locator) {
        this.activity = activity;
        this.locator = locator;
    }

    @Override
    public void onLocationFound(double latitude, double longitude) {
        // The coordinates are not passed on; the task gets its text from the locator instead.
        AsyncTaskUtils
                .executeTask(new LocateCityTask(this),
                        (Void[]) null);
    }

    @Override
    public void onLocationFailed() {
        activity.hintView
                .setText(ResourceIds.locateFailed);
    }
}
