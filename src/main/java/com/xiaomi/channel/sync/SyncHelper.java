/*
 * getDelayUntil computes a jittered wait until the next occurrence of a daily time. startSync
 * launches MessageNoticeTask when sync is enabled. handleSyncMessage turns one sync JSON object
 * into stored messages. Each text, audio, picture or video part becomes its own message inserted
 * through WifiMessage$Sms, with buildAttachmentMessage building the media ones, and one
 * notification follows for the last message built.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Context;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageHandler;
import com.xiaomi.common.AttachmentUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncHelper
{
    public static final String EVENING_TIME = "18:00";
    public static final String MORNING_TIME = "10:00";
    static Object LOCK = new Object();

    /**
     * Takes an "HH:mm" string and returns the milliseconds until that time today, or tomorrow when
     * it is already at or past. At 11:30 with "10:00" the target moves to tomorrow, giving about
     * 22.5 hours plus jitter. A string without a colon or with non-numeric parts throws.
     */
    public static long getDelayUntil(String time)
    {
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        Calendar calendar = Calendar.getInstance();
        // Fields 11, 12 and 6 are Calendar.HOUR_OF_DAY, MINUTE and DAY_OF_YEAR; seconds and
        // milliseconds keep their current values.
        int currentHour = calendar.get(11);
        int currentMinute = calendar.get(12);
        long now = calendar.getTimeInMillis();
        long delay;
        if (hour * 60 + minute <= currentHour * 60 + currentMinute)
            calendar.add(6, 1);
        calendar.set(11, hour);
        calendar.set(12, minute);
        // spread the target time randomly by up to 15 minutes either way
        calendar.add(12, (int)(30.0D * Math.random() - 15.0D));
        delay = calendar.getTimeInMillis() - now;
        // Jitter can pull a near target into the past: at 09:58 aiming at 10:00, a shift of -10
        // minutes lands at 09:50, so one day is added.
        if (delay < 0L)
            delay += 86400000L;
        return delay;
    }

    /**
     * Reads optional mimetype, len, size and resid, defaulting to null or 0, and sets the message
     * type to 2 for pic, 10 for audio and 4 for video. The attachment URL is derived from resid by
     * AttachmentUtils.buildResUrl.
     */
    private static MessageData buildAttachmentMessage(Context context, int id, long buddyId, String account, MediaType mediaType, JSONObject json)
            throws JSONException
    {
        String mimeType = null;
        int length = 0;
        int size = 0;
        String resId = null;
        int msgType = 0;
        if (json.has("mimetype"))
            mimeType = json.getString("mimetype");
        if(json.has("len"))
            length = json.getInt("len");
        if(json.has("size"))
            size = json.getInt("size");
        if (json.has("resid"))
            resId = json.getString("resid");

        if (MediaType.pic == mediaType){
          msgType = 2;

        } else if (MediaType.audio == mediaType){
            msgType = 10;
        } else if (MediaType.video == mediaType){
            msgType = 4;
        }
            Attachment attach = new Attachment(mimeType, AttachmentUtils.buildResUrl(resId), resId, null, size, 2, length);
            MessageData message = new MessageData(null, true, false, 0, System.currentTimeMillis(), System.currentTimeMillis(), buddyId, "", 0L, msgType, attach,0L,0L, null);

            return message;


    }

    public static void startSync(Context context)
    {
        if (CommonUtils.isSyncEnabled(context))
            AsyncTaskUtils.executeTask(new MessageNoticeTask(context), new Void[0]);
    }

    static void handleSyncMessage(Context context, JSONObject json)
            throws JSONException
    {
        String content;
        int id = json.getInt("id");
        String owner = json.getString("owner") + "@chat.example";
        long uid = BuddyCache.getIdByAccount(owner, context);
        // An id of 0 skips the whole message, so nothing is stored or notified.
        if(uid != 0){
            MessageData message = null;
            if (json.has("content"))
            {
                content = json.getString("content");
                message = new MessageData(content, true, false, 0, System.currentTimeMillis(), System.currentTimeMillis(), uid,"", 0L, 1, null,0L,0L,null);
                WifiMessage$Sms.insertMessage(message, context);
            }
            if (json.has("audio"))
            {
                message = buildAttachmentMessage(context, id, uid, owner, MediaType.audio, json.getJSONObject("audio"));
                WifiMessage$Sms.insertMessage(message, context);
            }
            if (json.has("pic"))
            {
                message = buildAttachmentMessage(context, id, uid, owner, MediaType.pic, json.getJSONObject("pic"));
                WifiMessage$Sms.insertMessage(message, context);
            }
            if (json.has("video"))
            {
                message = buildAttachmentMessage(context, id, uid, owner, MediaType.video, json.getJSONObject("video"));
                WifiMessage$Sms.insertMessage(message, context);
            }
            // Only the last part built, in the order text, audio, pic, video, reaches
            // notifyMessage, so a message with several parts gives one notification.
            if (message != null)
            {
                String label = WifiMessage$Buddy.getBuddyLabelOrEmptyById(uid, context);
                XmppMessageHandler.notifyMessage(message.type, message.body, context, label, message.getMsgId(), true);
            }
        }
    }
}
