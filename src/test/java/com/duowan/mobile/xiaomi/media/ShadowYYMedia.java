/*
 * Intercepts YYMedia.sendMessage so the engine's commands are answered inside the test process.
 * OP_PREPARE sets a per-instance prepared flag and OP_DISCONNECT clears it. OP_CONNECT after a
 * prepare posts a media status back through the object's own mMessenger. The static reset clears
 * VoipDataModel's engine, session and call flags between tests.
 */
package com.duowan.mobile.xiaomi.media;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import com.xiaomi.channel.data.VoipDataModel;

/**
 * Stand-in for the media engine behind YYMedia (YYMediaService and its native libraries yyjni,
 * yycodec): it takes the engine's commands in place of the service and, once a channel was
 * prepared, answers the connect with MEDIA_SERVER_CONNECTED on the client's reply thread, as the
 * service reports a connected media server. It carries no audio.
 */
@Implements(YYMedia.class)
public class ShadowYYMedia {
    @RealObject
    private YYMedia media;
    private boolean prepared;

    /**
     * The engine's reply thread and the call state end with their test, as with the process: the
     * next test's program makes its own engine and starts without a call.
     */
    @Resetter
    public static void reset() {
        VoipDataModel data = VoipDataModel.getInstance();
        data.mediaEngine = null;
        data.sessionId = null;
        data.relaySession = null;
        data.inCall = false;
        data.groupCall = false;
    }

    @Implementation
    protected void sendMessage(Message msg) {
        if (msg.what == YMessage.OP_PREPARE) {
            prepared = true;
        } else if (msg.what == YMessage.OP_DISCONNECT) {
            prepared = false;
        } else if (msg.what == YMessage.OP_CONNECT && prepared) {
            Message event = Message.obtain(null, 609);
            Bundle bundle = new Bundle();
            // The client reads the status from the bundle under the key "mediastatus".
            bundle.putInt("mediastatus", YYMedia.MEDIA_SERVER_CONNECTED);
            event.setData(bundle);
            try {
                media.mMessenger.send(event);
            } catch (RemoteException e) {
                // A failed send becomes an unchecked exception, so the test fails at once instead
                // of waiting for a status that never comes.
                throw new IllegalStateException(e);
            }
        }
    }
}
