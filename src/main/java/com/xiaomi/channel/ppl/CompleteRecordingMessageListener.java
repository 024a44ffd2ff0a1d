/*
 * Filters messages delivered through a worker's HandlerMessageListener callback. A null message is
 * ignored, only code 10 is passed on to the activity's handleMessage, and every other code is
 * dropped.
 */
package com.xiaomi.channel.ppl;

import android.os.Message;

import com.xiaomi.channel.ui.bigGroup.MLWorker.HandlerMessageListener;

final class CompleteRecordingMessageListener implements HandlerMessageListener {

    private final PPLCompleteRecordingActivity activity;

    CompleteRecordingMessageListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 10:
                activity.handleMessage(msg);
                break;
            default:
                break;
        }
    }

}
