package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * Receives media connection status codes and moves the handling onto the UI thread.
 */
public class ComposeMessageActivity$XMOnMediaConnectionStatusListener
    implements com.duowan.mobile.xiaomi.media.ValueListener
{
    final ComposeMessageActivity activity;

    public ComposeMessageActivity$XMOnMediaConnectionStatusListener(ComposeMessageActivity composemessageactivity)
    {
        this.activity = composemessageactivity;
    }

    public void onValue(int status_code)
    {
        // 901 means connected and 903 means the connection failed; any other code is ignored.
        switch (status_code)
        {
        case 901:
            MyLog.log("GVOIP: connect with the YY media server.");
            this.activity.uiHandler.post(new MediaConnectedRunnable(this));
            break;

        case 903:
            MyLog.log("GVOIP: Failed to connect with the YY media server.");
            this.activity.uiHandler.post(new MediaFailedRunnable(this));
            break;

        default:
            break;
        }
    }
}
