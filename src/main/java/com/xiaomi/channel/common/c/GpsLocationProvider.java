/*
 * Binds LocationTask to the platform GPS provider; the request, timeout and geocoding logic all
 * come from LocationTask.
 */
package com.xiaomi.channel.common.c;

import android.content.Context;
import android.location.LocationManager;

/**
 * Finds the position by satellite.
 */
class GpsLocationProvider extends LocationTask {

    GpsLocationProvider(Context context) {
        super(context, LocationManager.GPS_PROVIDER);
    }
}
