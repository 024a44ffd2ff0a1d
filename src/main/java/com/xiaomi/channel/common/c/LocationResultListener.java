/*
 * A provider reports either a position or a failure, and passes itself so that one listener can
 * tell several providers apart.
 */
package com.xiaomi.channel.common.c;

import android.location.Location;

/**
 * Hears the outcome of one LocationProvider's request.
 */
interface LocationResultListener {

    void onLocationFound(Location location, LocationProvider provider);

    void onProviderFailed(LocationProvider provider);
}
