/*
 * Delays a Runnable by 16 ms: postFrame wraps it as the object of a MSG_RUN message and sends that
 * message to one shared FrameControllerHandler.
 */
package com.xiaomi.channel.common.controls;

import android.os.Handler;
import android.os.Message;

public class FrameAnimation 
{
    private static final int FRAME_DELAY_MS = 16; 
    private static final int MSG_RUN = 1000;
    
    private FrameAnimation()
    {
        throw new UnsupportedOperationException();
    }

    private static final Handler handler = new FrameControllerHandler(); 
    
    public static void postFrame(Runnable r)
    {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = r;
        
        handler.sendMessageDelayed(msg, FRAME_DELAY_MS);
    }
}
