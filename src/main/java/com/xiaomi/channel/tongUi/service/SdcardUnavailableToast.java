/*
 * Runnable that shows the sdcard_unavailable string as a short toast using the application
 * context; as Toast requires, run must execute on a thread with a Looper.
 */
package com.xiaomi.channel.tongUi.service;

import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel_mface.R;

class SdcardUnavailableToast implements Runnable {

    SdcardUnavailableToast(MLSdcardCleanUpService service) {
        this.service = service;
    }

    public void run() {
        Toast.makeText(AppGlobals.getApplication(), R.string.sdcard_unavailable,
                    Toast.LENGTH_SHORT).show();
    }

    final MLSdcardCleanUpService service;
}
