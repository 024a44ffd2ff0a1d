/*
 * Handles main-thread messages for the complete-recording activity. Message 2 sends a result
 * through the activity's static helper with false, and all other codes are ignored.
 */
package com.xiaomi.channel.ppl;

import android.os.Handler;
import android.os.Message;

final class CompleteRecordingHandler extends Handler {

    private final PPLCompleteRecordingActivity activity;

    CompleteRecordingHandler(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Message 2 is the delayed retry after a failed nearby request.
            case 2:
                PPLCompleteRecordingActivity.sendResultMessage(activity, false);
                break;
            // Unknown codes are dropped without error or logging.
            default:
                break;
        }
    }

}
