/*
 * Plain holder whose fields are public and filled directly; StorageUtils.queryLocation sets all
 * four, and the address is the geocoder's lines joined.
 */
package com.xiaomi.channel.common.c;

/**
 * A place: its coordinates, its name and its street address.
 */
public class LocationInfo {
    public double latitude;
    public double longitude;
    public String title;
    public String address;

    public LocationInfo() {
    }

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
