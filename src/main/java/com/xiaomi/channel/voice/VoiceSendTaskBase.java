/*
 * Records audio and, when recording starts, launches a VoiceSendThread. That thread uploads the
 * file while it is still being written and then sends it as a chat message. The thread reads
 * cancelled after recording ends to decide whether to discard the message, and it writes the
 * draft's id into the static pendingMessageId.
 */
package com.xiaomi.channel.voice;

import android.content.Context;
import android.os.Handler;

import com.xiaomi.channel.common.audio.AudioRecorder;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;

public abstract class VoiceSendTaskBase
    extends AudioRecorder
{
    boolean cancelled;
    private BuddyEntry buddy;
    /**
     * Holds the id of the draft row VoiceSendThread inserted for the recording in progress; it is
     * reset to 0 after the message is handed off.
     */
    static long pendingMessageId = 0L;

    public VoiceSendTaskBase(Context context, int maxDuration, Handler handler, BuddyEntry buddy)
    {
        super(context, maxDuration, handler);
        cancelled = false;
        this.buddy = buddy;
    }

    public VoiceSendTaskBase(Context context, Handler handler, BuddyEntry entry) {
        this(context, 60000, handler, entry);
    }

    public static boolean isPendingMessage(long messageId){
        return pendingMessageId == messageId;
    }

    @Override
    public void onRecordStart()
    {
        // No upload thread starts for service accounts flagged by isServiceJid, so such recordings
        // are neither uploaded nor sent here.
        if (!MiliaoCustomerService.isServiceJid(buddy.accountId)) {
            (new VoiceSendThread(this, context, worker, buddy, getFilePath())).start();
        }
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
