/*
 * Updates the helper's bar notifications when the channel connection changes. On connect, the
 * static multiLogin and visible flags are cleared and notifications 100, 250 and 200 are hidden.
 * On disconnect, error code 6 shows the multi-login bar. Other errors show a connection error at
 * once while logging in or offline, or else after 30 seconds, with visible marking that delay as
 * pending.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel_mface.R;

class NotificationConnListener implements XMPushBroadcastReceiver.ChannelConnListener {
    final NotificationBarHelper helper;

    NotificationConnListener(NotificationBarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onConnectionChanged(boolean isConnected, int errorCode) {
        if (isConnected) {
            NotificationBarHelper.multiLogin = false;
            NotificationBarHelper.visible = false;
            helper.hideNotification(100);
            helper.hideNotification(250);
            helper.hideNotification(200);
        } else {
            // Error code 6 sets multiLogin and shows notification 200 with a handler that clears
            // the logged-off flag and schedules startup.
            if (errorCode == 6) {
                NotificationBarHelper.multiLogin = true;
                helper.showNotification(helper.activity.getString(R.string.notify_multi_login), 200, new MultiLoginClickListener(this), null, R.drawable.notify_icon_err, false, null);
            } else {
                if (helper.loggingIn) {
                    helper.showConnectionError();
                } else if (!NotificationBarHelper.visible) {
                    if (!CommonUtils.isNetworkAvailable(helper.activity)) {
                        helper.showConnectionError();
                    } else {
                        // A Handler created this way posts to the calling thread's looper, so the
                        // delayed runnable runs on that same thread.
                        android.os.Handler handler = new android.os.Handler();
                        // With the network up, the error is held back for 30000 ms;
                        // ResetConnectingRunnable then shows it and clears visible.
                        handler.postDelayed(new ResetConnectingRunnable(this), 30000l);

                        // visible marks a pending delayed error, so further disconnects inside the
                        // window take the early return below.
                        NotificationBarHelper.visible = true;
                    }
                } else {
                    // This return skips resetting loggingIn. That field is already false here,
                    // because a true value takes the first branch.
                    return;
                }
            }
        }

        // Every other path ends by clearing loggingIn, so only the first disconnect after a login
        // attempt shows the error at once.
        helper.loggingIn = false;
    }
}
