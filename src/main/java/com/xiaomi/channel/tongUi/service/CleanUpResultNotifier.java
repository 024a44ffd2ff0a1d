/*
 * Reports the outcome of an SD card clean-up kept in an MLSdcardCleanUpService. When run, it reads
 * the service's deleted count, deleted bytes and duration, shows them in a notification and writes
 * the same figures to the log. The fields are read only when run executes, so they must be filled
 * in before then.
 */
package com.xiaomi.channel.tongUi.service;

import android.content.Intent;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel_mface.R;

class CleanUpResultNotifier implements Runnable {

    CleanUpResultNotifier(MLSdcardCleanUpService service) {
        this.service = service;
    }

    public void run() {
        // Bytes become megabytes by dividing in floating point by 1,048,576; for example,
        // 3,145,728 bytes gives 3.0, which sizeFormat renders before "MB" is appended.
        MLNotificationUtils.showMessageNotification(
                    new Intent(), AppGlobals.getApplication(), null, service
                                .getString(R.string.pref_clean_up_sdcard_title),
                    service.getString(R.string.sdcard_clean_result, service.deletedCount, service.sizeFormat.format((double)service.deletedBytes / (1024 * 1024)) + "MB", service.formatDuration(service.durationMillis)), false, false, 0,
                    3);
        MyLog.info(
                    "sdcard clean result: count=" + service.deletedCount +
							", size=" + service.sizeFormat.format((double)service.deletedBytes / (1024 * 1024)) + "MB(" + service.deletedBytes + "B)" +
							", time=" + service
                                .formatDuration(service.durationMillis));
    }

    final MLSdcardCleanUpService service;
}
