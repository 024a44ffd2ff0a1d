/*
 * Schedules Runnables on one shared FrameControllerHandler. Each call wraps the runnable as the
 * object of a MSG_RUN message, sent after DELAY_MS (16 ms) or after a delay the caller gives.
 */
package com.xiaomi.channel.common.controls;

import android.os.Handler;
import android.os.Message;

public class FrameAnimationController 
{
    private static final int MSG_RUN = 1000;
    
    private FrameAnimationController()
    {
        throw new UnsupportedOperationException();
    }
    
    public static final int DELAY_MS = 16;
    private static final Handler handler = new FrameControllerHandler();
    
    public static void postFrame(Runnable r)
    {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = r;
        
        handler.sendMessageDelayed(msg, DELAY_MS);
    }
    
    public static void postFrameDelayed(Runnable r, long delayMs)
    {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = r;
        
        // Handler treats a negative delay as 0.
        handler.sendMessageDelayed(msg, delayMs);
    }
}
