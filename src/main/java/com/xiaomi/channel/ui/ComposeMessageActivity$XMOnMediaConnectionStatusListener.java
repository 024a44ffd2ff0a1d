package com.xiaomi.channel.ui;

import android.os.Handler;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * Receives media connection status codes and moves the handling onto the UI thread.
 */
public class ComposeMessageActivity$XMOnMediaConnectionStatusListener
    implements com.duowan.mobile.xiaomi.media.ValueListener
{
    final ComposeMessageActivity activity;

    public ComposeMessageActivity$XMOnMediaConnectionStatusListener(ComposeMessageActivity activity)
    {
        this.activity = activity;
    }

    public void onValue(int status_code)
    {
        post(this.activity.uiHandler, status_code, new MediaConnectedRunnable(this), new MediaFailedRunnable(this));
    }

    /**
     * Runs connected or failed on the handler's thread, as the status code tells; the group chat
     * screen's listener hands its codes here too.
     */
    public static void post(Handler handler, int status_code, Runnable connected, Runnable failed)
    {
        // 901 means connected and 903 means the connection failed; any other code is ignored.
        switch (status_code)
        {
        case 901:
            MyLog.log("GVOIP: connect with the YY media server.");
            handler.post(connected);
            break;

        case 903:
            MyLog.log("GVOIP: Failed to connect with the YY media server.");
            handler.post(failed);
            break;

        default:
            break;
        }
    }
}
