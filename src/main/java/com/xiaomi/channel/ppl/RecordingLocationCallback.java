/*
 * Receives a location result for the recording screen and stores it on the activity as two
 * strings.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.common.c.LocationCallback;
import com.xiaomi.channel.common.utils.MyLog;

/**
 * Keeps the fix for the nearby request; on failure the coordinates stay unset.
 */
class RecordingLocationCallback implements LocationCallback {
    final PPLCompleteRecordingActivity activity;

    RecordingLocationCallback(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationFound(double latitude, double longitude) {
        // String.valueOf gives the plain decimal text of the double, so 39.9 is stored as "39.9".
        activity.latitude = String.valueOf(latitude);
        activity.longitude = String.valueOf(longitude);
    }

    @Override
    public void onLocationFailed() {
        // Only logs; the fields keep whatever they held before, including values from an earlier
        // fix on the same activity.
        MyLog.warn("ppl location failed");
    }
}
