/*
 * Receives the result of LocationFinder.requestLocation: coordinates on success, otherwise a
 * failure call.
 */
package com.xiaomi.channel.common.c;

public interface LocationCallback {

    public void onLocationFound(double latitude, double longitude);

    public void onLocationFailed();
}
