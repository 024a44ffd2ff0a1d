/*
 * Reacts on the UI thread to media event 905, which MediaEventListener forwards only while
 * talking. It records one statistic chosen by pendingReset and a second one when the push channel
 * is not connected. It then logs, shows a poor-connection toast and drops the call.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class PeerNotAliveRunnable implements java.lang.Runnable {

    final MediaEventListener listener;

    PeerNotAliveRunnable(MediaEventListener mediaEventListener) {
        listener = mediaEventListener;
    }

    @Override
    public void run() {
        // First code: 10002 with a pending reset, otherwise 10005.
        int i = 10002;
        if (!listener.activity.dataModel.pendingReset) {
            i = 10005;
        }
        MiliaoStatistic.recordAction(listener.activity.context, i);
        boolean flag = XMPushBroadcastReceiver.isChannelConnected();
        // Second code: 10004 with a pending reset, otherwise 10003. With a connected channel, only
        // the first statistic is recorded.
        if (!flag) {
            i = 10003;
            if (listener.activity.dataModel.pendingReset) {
                i = 10004;
            }
            MiliaoStatistic.recordAction(listener.activity.context, i);
        }
        MyLog.error("VOIP: YYMedia reports MEDIA_PEER_NOT_ALIVE.");
        Toast.makeText(listener.activity.context, listener.activity.context.getString(R.string.phone_callee_poor_connection), Toast.LENGTH_LONG).show();
        listener.activity.dropCall();
    }
}
