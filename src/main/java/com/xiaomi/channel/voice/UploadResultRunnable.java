/*
 * VoiceUploadThread posts this to the main handler once a voice file is uploaded. On the main
 * thread it passes the built message, together with the recording task's context, to
 * SixinManager.resendMessage.
 */
package com.xiaomi.channel.voice;

import com.xiaomi.channel.sixin.SixinManager;
import com.xiaomi.channel.sixin.SixinMessage;

class UploadResultRunnable implements Runnable {
    final VoiceUploadThread owner;
    final SixinMessage message;

    UploadResultRunnable(VoiceUploadThread abstractuploadthread, SixinMessage sixinmessage) {
        owner = abstractuploadthread;
        message = sixinmessage;
    }

    @Override
    public void run() {
        SixinManager.getInstance().resendMessage(owner.owner.context, message);
    }
}
