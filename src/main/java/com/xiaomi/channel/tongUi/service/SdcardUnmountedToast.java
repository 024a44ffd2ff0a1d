/*
 * Runnable that shows the sdcard_unmounted_download_disabled string as a short toast using the
 * application context; as Toast requires, run must execute on a thread with a Looper.
 */
package com.xiaomi.channel.tongUi.service;

import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel_mface.R;

class SdcardUnmountedToast implements Runnable {

    SdcardUnmountedToast(MLSdcardCleanUpService service) {
        this.service = service;
    }

    public void run() {
        Toast.makeText(AppGlobals.getApplication(),
                    R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT)
                    .show();
    }

    final MLSdcardCleanUpService service;
}
