/*
 * Plain data holder for one conversation row, built from a map keyed by the KEY_* constants.
 * fromMap casts each value to the field's type, so a value of another type throws
 * ClassCastException. A missing key sets its field to null, which replaces the empty-string
 * default. The keys are non-final statics, so reassigning one changes what fromMap reads.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.data.Attachment;

import java.util.Map;

public class ConversationItemData {

    public String status = "";

    public String unreadCount = "";

    public String lastSendTime = "";

    public String audio = "";

    public String buddyId = "";

    public Attachment attachment = null;

    public String msgId = "";


    // Field names
    public static String KEY_STATUS = "daiding";

    public static String KEY_UNREAD_COUNT = "mUnreadCount";

    public static String KEY_LAST_SEND_TIME = "mLastSendTime";

    public static String KEY_AUDIO = "mAudio";

    public static String KEY_BUDDY_ID = "mBuddyId";

    public static String KEY_MSG_ID = "mMsgId";

    public static String KEY_ATTACHMENT = "mAtt";


    public static ConversationItemData fromMap(Map<String, Object> map) {
        ConversationItemData data = new ConversationItemData();
        data.status = (String) map.get(KEY_STATUS);
        data.audio = (String) map.get(KEY_AUDIO);
        data.unreadCount = (String) map.get(KEY_UNREAD_COUNT);
        data.lastSendTime = (String) map.get(KEY_LAST_SEND_TIME);
        data.buddyId = (String) map.get(KEY_BUDDY_ID);
        data.msgId = (String) map.get(KEY_MSG_ID);
        data.attachment = (Attachment) map.get(KEY_ATTACHMENT);
        return data;
    }

    @Override
    public String toString() {
        // Each field is labelled with its key text rather than its field name, and attachment is
        // left out.
        return "PPLConversationItemData : " + "daiding = " + status + " mUnreadCount = "
                + unreadCount + " mLastSendTime = " + lastSendTime + " mAudio = " + audio
                + " mBuddyId = " + buddyId + " mMsgId = " + msgId;
    }
}
