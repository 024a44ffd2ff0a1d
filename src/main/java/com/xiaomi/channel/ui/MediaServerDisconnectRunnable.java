/*
 * Reacts on the UI thread to media event 903, posted by MediaEventListener. It shows a
 * failed-to-connect toast, logs the disconnect and drops the call through the activity.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class MediaServerDisconnectRunnable implements java.lang.Runnable {

    final MediaEventListener listener;

    MediaServerDisconnectRunnable(MediaEventListener mediaEventListener) {
        listener = mediaEventListener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.context, listener.activity.context.getString(R.string.voip_failed_connect_media_server), Toast.LENGTH_LONG).show();
        MyLog.info("VOIP: disconnect with the media server.");
        listener.activity.dropCall();
    }
}
