/*
 * Reacts on the UI thread to media event 906, which the listener logs as a recorder device error;
 * it shows a toast and drops the call.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class RecordDeviceErrorRunnable implements java.lang.Runnable {

    final MediaEventListener listener;

    RecordDeviceErrorRunnable(MediaEventListener mediaEventListener) {
        listener = mediaEventListener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.context, listener.activity.context.getString(R.string.voip_record_device_error), Toast.LENGTH_LONG).show();
        listener.activity.dropCall();
    }
}
