/*
 * Posted by MediaEventListener for the second and later 901 events; it vibrates for 100 ms and
 * then tells the activity the call is connected.
 */
package com.xiaomi.channel.ui;

import android.os.Vibrator;

class VibrateRecoverRunnable implements java.lang.Runnable {

    final MediaEventListener listener;

    VibrateRecoverRunnable(MediaEventListener mediaEventListener) {
        listener = mediaEventListener;
    }

    @Override
    public void run() {
        ((Vibrator)listener.activity.getSystemService("vibrator")).vibrate(100L);
        listener.activity.onCallConnected();
    }
}
