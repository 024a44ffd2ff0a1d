/*
 * Translates integer events from the media library into UI work, posting each handler to the call
 * layout so it runs on the UI thread. Codes without a case are ignored.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class MediaEventListener implements com.duowan.mobile.xiaomi.media.ValueListener {

    final AudioCallActivity activity;

    MediaEventListener(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void onValue(int i) {
        switch (i) {
        case 903:
            activity.callLayout.post(new MediaServerDisconnectRunnable(this));
            break;

        case 906:
            MyLog.error("VOIP: YYMedia reports MEDIA_RECORDER_DEVICE_ERROR.");
            activity.callLayout.post(new RecordDeviceErrorRunnable(this));
            break;

        // The first 901 event only sets remoteRinging; each later one posts the
        // vibrate-and-connect runnable.
        case 901:
            if (activity.remoteRinging)
                activity.callLayout.post(new VibrateRecoverRunnable(this));
            else
                activity.remoteRinging = true;
            break;

        // Ignored unless talking has already begun.
        case 905:
            if (activity.talking)
                activity.callLayout.post(new PeerNotAliveRunnable(this));
            break;

        default:
            break;
        }
    }
}
