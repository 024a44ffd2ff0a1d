/*
 * Forwards video events to another component through an Android Messenger. Commands go out as bare
 * message codes, statistics as four ints in a Bundle under code 5008, and images under code 6001.
 * For images the Bundle carries only width and height, while the pixel buffer is handed to
 * RawVideoMemory. setMessenger must be called first: until then every send method logs a warning
 * and returns, and any exception during a send is caught and logged rather than thrown to the
 * caller.
 */
package com.duowan.mobile.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.videosdk.RawVideoMemory;

import java.nio.ByteBuffer;

public class VideoCallbackSender {
    /**
     * Target of every send. It is null until setMessenger is called and can be replaced or cleared
     * at any time.
     */
    private Messenger mMessenger;

    /**
     * Sends a message that carries only the given command.
     */
    public void sendCommand(int command) {
        if (mMessenger == null) {
            YYLogger.warn("app-biz", "sendSimpleCmd: null mMessenger");
            return;
        }

        if (mMessenger != null) {
            try {
                // Message.obtain(null, command) sets only the what field to command, with no
                // target handler; the Messenger supplies delivery.
                mMessenger.send(Message.obtain(null, command));
            } catch (Exception e) {
                YYLogger.error("app-biz", "send message to Video CallBack failed", e);
            }
        }
    }

    public void sendStatistics(int readCodeRate, int writeCodeRate, int bytesRecv, int bytesSend) {
        if (mMessenger == null) {
            YYLogger.warn("app-biz", "sendStatistics: null mMessenger");
            return;
        }

        if (mMessenger != null) {
            Message msg = null;
            Bundle b = null;
            try {
                // Code 5008 marks a statistics message; the receiver reads the four rates from the
                // Bundle by these keys.
                msg = Message.obtain(null, 5008);
                b = new Bundle();;
                b.putInt("readCodeRate", readCodeRate);
                b.putInt("writeCodeRate", writeCodeRate);
                b.putInt("bytesRecv", bytesRecv);
                b.putInt("bytesSend", bytesSend);
                msg.setData(b);
                mMessenger.send(msg);
            } catch (Exception e) {
                YYLogger.error("app-biz", "send message to Video CallBack failed", e);
            }
        }
    }

    /**
     * Passing null is accepted and makes later sends warn and return.
     */
    public void setMessenger(Messenger messenger) {
        mMessenger = messenger;

    }

    public void sendImage(ByteBuffer Image , int Width , int Height){
        if (mMessenger == null) {
            YYLogger.warn("app-biz", "sendImage: null mMessenger");
            return;
        }

        if (mMessenger != null) {
            Message msg = null;
            Bundle  bundle = null;
            try {
                msg = Message.obtain(null, 6001);
                bundle = new Bundle();
                // The buffer is pushed before the message is sent, so the data is queued by the
                // time the receiver is told about it; if pushData throws, no message goes out.
                RawVideoMemory.inst().pushData(Image);
                bundle.putInt("IMAGEWIDTH", Width);
                bundle.putInt("IMAGEHEIGHT", Height);
                msg.setData(bundle);
                mMessenger.send(msg);
            } catch (Exception e) {
                YYLogger.error("app-biz", "send message to Video CallBack failed", e);
            }
        }
    }

}
