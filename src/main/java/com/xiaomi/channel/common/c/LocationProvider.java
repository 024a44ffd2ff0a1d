/*
 * A caller sets a timeout, then requests a position. It may stop the request early. Once a
 * position is found, it may ask for the address and place name of that position.
 */
package com.xiaomi.channel.common.c;

/**
 * One way of finding the device's position (GPS or network), as LocationFinder drives it.
 */
interface LocationProvider {

    String getName();

    void setTimeout(int timeout);

    /**
     * Starts a request; the outcome goes to listener exactly once unless stop comes first.
     */
    void requestLocation(LocationResultListener listener);

    void stop();

    String getAddress();

    String getPoiName();
}
