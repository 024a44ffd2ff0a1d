/*
 * Does the per-tick bookkeeping of a call on the UI thread, posted by CallTickTimerTask. Each run
 * counts down the session counter in the data model and drops the call when it reaches zero. It
 * ends a call still unanswered after more than 60 ticks, sends a ping on every fifth tick for the
 * caller, and advances the talk timer once talking.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class CallTickRunnable implements java.lang.Runnable {

    final CallTickTimerTask timerTask;

    CallTickRunnable(CallTickTimerTask tickTask) {
        timerTask = tickTask;
    }

    @Override
    public void run() {
        AudioCallActivity call = timerTask.activity;
        // Ticks still queued after the call has ended do nothing.
        if (call.callEnded)
            return;
        call.pendingDuration++;
        call.dataModel.sessionState--;
        // The counter drops by one per tick, and the call is dropped once it is zero or below; the
        // method does not return after dropping.
        if (call.dataModel.sessionState <= 0) {
            MiliaoStatistic.recordAction(call.context, call.dataModel.pendingReset ? 10002 : 10001);
            if (!XMPushBroadcastReceiver.isChannelConnected()) {
                int i = call.dataModel.pendingReset ? 10002 : 10004;
                MiliaoStatistic.recordAction(call.context, i);
            }
            Toast.makeText(call.context, call.context.getString(R.string.phone_callee_poor_connection), Toast.LENGTH_LONG).show();
            call.dropCall();
        }
        // Example: on the 61st tick pendingDuration becomes 61. If talk has not started, the
        // caller drops the call with an unanswered toast, while the callee sends a hangup, cleans
        // up and closes the screen.
        if (call.pendingDuration > 60L && !call.talking) {
            if (call.callerMode) {
                MyLog.info("VOIP: The caller waits enough time, the callee doesn't reply the phone.");
                Toast.makeText(call.context, call.context.getString(R.string.phone_callee_unanswer), Toast.LENGTH_LONG).show();
                call.dropCall();
            } else {
                call.sendHangupAsync();
                call.cleanupCall();
                call.finish();
            }
        }
        // For the caller, pendingDuration values 5, 10, 15 and so on each send a ping to the buddy
        // with the local session id.
        if (call.callerMode && call.pendingDuration % 5L == 0L)
            AudioCallUtils.startCallTask(call.buddyEntry.accountId, "ping", AudioCallUtils.getLocalSessionId(), call.context);
        // talkingSeconds counts only ticks after talking began, so the timer shows talk time,
        // while pendingDuration counts every tick.
        if (call.talking) {
            call.talkingSeconds++;
            call.updateCallTimer(call.talkingSeconds);
            call.updateNetworkStatus();
        }
    }
}
