/*
 * Runs after the media server connection fails: shows a toast saying so, then leaves the group
 * voice call through the activity.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class MediaConnectFailedRunnable implements Runnable {
    final MucComposeMessageActivity.XMOnMediaConnectionStatusListener listener;

    MediaConnectFailedRunnable(MucComposeMessageActivity.XMOnMediaConnectionStatusListener xMOnMediaConnectionStatusListener) {
        this.listener = xMOnMediaConnectionStatusListener;
    }

    @Override
    public void run() {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.listener.activity.context, this.listener.activity.context.getString(R.string.voip_failed_connect_media_server), 1).show();
        this.listener.activity.quitGroupVoip();
    }
}
