/*
 * Records audio for the second send path. When recording starts, it launches a VoiceUploadThread,
 * which uploads the file while it grows and hands the finished recording to SixinManager. The
 * thread reads buddy and cancelled from this object after recording stops.
 */
package com.xiaomi.channel.voice;

import android.content.Context;
import android.os.Handler;

import com.xiaomi.channel.common.audio.AudioRecorder;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;

public abstract class VoiceUploadTaskBase extends AudioRecorder
{
    BuddyEntry buddy;
    boolean cancelled = false;
    private static long pendingMessageId = 0;

    public VoiceUploadTaskBase(Context context, int maxDuration, Handler handler, BuddyEntry buddy) {
        super(context, maxDuration, handler);
        this.buddy = buddy;
    }

    public VoiceUploadTaskBase(Context context, Handler handler, BuddyEntry entry) {
        this(context, 60000, handler, entry);
    }

    public static boolean isPendingMessage(long messageId){
        return pendingMessageId == messageId;
    }

    @Override
    public void onRecordStart()
    {
        // No thread starts without a buddy or for service accounts flagged by isServiceJid.
        if (buddy != null && !MiliaoCustomerService.isServiceJid(buddy.accountId)) {
            new VoiceUploadThread(this, context, worker, buddy, getFilePath()).start();
        }
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
