/*
 * Serializable value holding one latitude and longitude pair as plain doubles, with fields
 * readable within the package.
 */
package com.xiaomi.channel.lbs;

import java.io.Serializable;

class NearbyGeoPoint implements Serializable {
    private static final long serialVersionUID = 1L;
    double latitude;
    double longitude;
    public NearbyGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
