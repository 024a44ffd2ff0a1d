/*
 * Runs as a background task that PlaybackManager queues when playback starts for a request with
 * notifyOnDone set. It marks the message row read by id, then looks up that row's multi_sender_id.
 * Only when the row exists and that column is 0 does it also call MessageListItem.markSmsAsRead
 * with the id and the request's title.
 */
package com.xiaomi.channel.voice;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.database.Cursor;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.MessageListItem;

class SmsCheckTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask
{
    final PlaybackManager manager;
    final PlaybackRequest request;
    SmsCheckTask(PlaybackManager abstractplaybackmanager, PlaybackRequest playbackrequest)
    {
        super();
        manager = abstractplaybackmanager;
        request = playbackrequest;
    }

    @Override
    public void process()
    {
        WifiMessage$Sms.markRead(manager.context, request.id);
        Cursor cursor = null;
        try {
            cursor = manager.context.getContentResolver().query(
                    WifiMessage$Sms.CONTENT_URI, new String[] { "multi_sender_id" }, "_id = ?",
                    new String[] { String.valueOf(request.id) }, null);
            if (cursor != null && cursor.moveToFirst() && (cursor.getInt(0) == 0)) {
                MessageListItem.markSmsAsRead(manager.context, String.valueOf(request.id), request.title);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading it throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
