/*
 * Shows the voip_failed_connect_media_server string as a long toast on the application context,
 * then drops the group VoIP call. The compose activity is reached through the listener's activity
 * field.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class MediaFailedRunnable implements Runnable {

    final ComposeMessageActivity$XMOnMediaConnectionStatusListener listener;

    MediaFailedRunnable(com.xiaomi.channel.ui.ComposeMessageActivity$XMOnMediaConnectionStatusListener parama) {
        this.listener = parama;
    }

    @Override
    public void run() {
        Toast.makeText(
                listener.activity.appContext,
                listener.activity.appContext.getString(R.string.voip_failed_connect_media_server),
                Toast.LENGTH_LONG).show();
        listener.activity.dropGroupVoipCall();
    }
}
