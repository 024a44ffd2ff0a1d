/*
 * Orders Wi-Fi scan results by signal level so that WallManager.buildLocationInfo keeps the
 * strongest access points.
 */
package com.xiaomi.channel.sync;

import android.net.wifi.ScanResult;

import java.util.Comparator;

// sort from high to low
class ScanLevelComparator implements Comparator<ScanResult> {
    public int compare(ScanResult lhs, ScanResult rhs) {
        return lhs.level > rhs.level ? -1 : (lhs.level < rhs.level ? 1 : 0);
    }
}
