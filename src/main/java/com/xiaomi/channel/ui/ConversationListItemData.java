/*
 * Holds the display data for one conversation row. loadFromCursor clears every field with reset
 * and reads the message columns from the cursor's current row. When the buddy id is positive, it
 * also looks up type, photo, verification level, account and label from the buddy table, and it
 * loads an attachment for image, audio and type 6 messages. The list item reads these values
 * through the getters; getBuddyEntry queries the cache on each call instead of storing the entry.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.AttachmentUtils;

/**
 * The data source of a ConversationListItem.
 * 
 */
public class ConversationListItemData {
    
    private final Context context;
    
    /**
     * the message body.
     */
    private String body;
    
    /**
     * date text.
     */
    private String dateText;
    
    /**
     * whether the conversation has unread
     */
    private boolean hasUnread;
    
    /**
     * whether this message is inbound(incoming)
     */
    private boolean inbound;
    
    /**
     * each conversation has unread count.
     */
    private int unreadCount;
    
    /**
     * nick names, each buddy has a nick name.
     */
    private String nickname;
    
    /**
     * message out put status.
     */
    private int outboundStatus;
    
    /**
     * buddy account name.
     */
    private String account;
    
    /**
     * buddyId.
     */
    private long buddyId;
    
    /**
     * True when the cursor was on its first row at load time.
     */
    private boolean first;
    
    /**
     * Message type.
     */
    private int messageType;
    
    /**
     * buddy photo name.
     */
    private String photoName;
    
    /**
     * Set from BuddyEntry.isGroupType on the buddy's type, so it is true only for group
     * conversations; it decides which columns and which attachment rule loadFromCursor uses.
     */
    private boolean buddy = false;
    
    /**
     * verification.
     */
    private int buddyLevel = 0;

    /**
     * second line of the message content.
     */
    private String line2 = null;
    
    /**
     * remind id if message is a remind
     */
    private long reminderId = 0;
    
    /**
     * Loaded only when the message id is positive and the type is image, audio or 6; otherwise
     * null.
     */
    private Attachment attachment = null;
    
    private long messageId = 0;

    public ConversationListItemData(Context context) {
        this.context = context;
    }
    
    /**
     * Restores defaults before each load, so a row without a positive buddy id does not keep the
     * account, photo or level of the row loaded before it; outboundStatus starts at -1 and
     * messageType at 1.
     */
    private void reset() {
        body = null;
        dateText = null;
        hasUnread = false;
        inbound = false;
        unreadCount = 0;
        nickname = null;
        outboundStatus = -1;
        account = null;
        buddyId = -1;
        first = false;
        messageType = 1;
        photoName = null;
        buddy = false;
        buddyLevel = 0;
        line2 = null;
        reminderId = 0;
        attachment = null;
        messageId = 0;
    }

    /**
     * bind data from cursor.
     * 
     * @param cursor
     */
    public void loadFromCursor(Cursor cursor) {
        reset();
        
        this.first = cursor.isFirst();
        this.body = cursor.getString(cursor.getColumnIndex("sms_body"));
        unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
        this.hasUnread = (unreadCount > 0);
        this.inbound = cursor.getInt(cursor.getColumnIndex("sms_is_inbound")) != 0;
        this.outboundStatus = cursor.getInt(cursor.getColumnIndex("sms_outbound_status"));
        this.buddyId = cursor.getLong(cursor.getColumnIndex("buddy_id"));
        this.messageType = cursor.getInt(cursor.getColumnIndex("sms_type"));
        
        int buddyType = 0;
        if (this.buddyId > 0) {
            buddyType = WifiMessage$Buddy.getTypeById(this.buddyId, context);
            this.buddy = BuddyEntry.isGroupType(buddyType);
            this.photoName = WifiMessage$Buddy.getPhotoUrlById(this.buddyId, context);
            this.buddyLevel = WifiMessage$Buddy.getVerifiedTypeById(this.buddyId, context);
            this.account = WifiMessage$Buddy.getAccountNameById((int)buddyId, context);
            this.nickname = WifiMessage$Buddy.getBuddyLabelById((int)buddyId, context);
            
        }
        
        long time = cursor.getLong(cursor.getColumnIndex("sms_time"));
        // sms_id uses getColumnIndexOrThrow, so a cursor without that column fails with
        // IllegalArgumentException here.
        this.messageId = cursor.getLong(cursor.getColumnIndexOrThrow("sms_id"));
        this.dateText = XMDateUtils.formatTime(context, time);
        if (buddy) {
            // Group rows read a second body line, and they load an attachment only when the buddy
            // type is 18.
            line2 = cursor.getString(cursor.getColumnIndex("sms_body_line2"));
            
            if (18 == buddyType && this.messageId > 0) {
                // if message is relevant to a attachment, just load it.
                if (MediaTypeChecker.isImage(messageType)
                        || MediaTypeChecker.isAudio(messageType)
                        || messageType == 6) {
                    this.attachment = AttachmentUtils.getAttachmentByResId(this.messageId, context);
                }
            }
        } else {
            // Only non-group rows read reminder_id; group rows keep 0.
            this.reminderId = cursor.getLong(cursor.getColumnIndex("reminder_id"));
            if (this.messageId > 0
                    && (MediaTypeChecker.isImage(messageType)
                            || MediaTypeChecker.isAudio(messageType)
                            || messageType == 6)) {
                this.attachment = AttachmentUtils.getAttachmentByResId(this.messageId, context);
            }
        }
    }
    

    public boolean isFirst() {
        return first;
    }

    public long getBuddyId() {
        return buddyId;
    }
    
    public String getDateText() {
        return dateText;
    }
    
    public String getBody() {
        return body;
    }
    
    public String getLine2() {
        return line2;
    }
    
    public int getUnreadCount() {
        return unreadCount;
    }
    
    public boolean hasUnread() {
        return hasUnread;
    }

    /**
     * A non-empty nickname wins; otherwise the account, which is null when buddyId was not
     * positive.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickname) ? account : nickname;
    }
    
    public String getAccount() {
        return account;
    }

    public int getBuddyLevel() {
        return buddyLevel;
    }

    public String getPhotoName() {
        return photoName;
    }

    /**
     * Inbound messages report -1, which the list item treats as no status.
     */
    public int getOutboundStatus() {
        return inbound ? -1 : outboundStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isBuddy() {
        return buddy;
    }
    
    public Attachment getAttachment() {
        return attachment;
    }
    
    public long getReminderId() {
        return reminderId;
    }
    
    public long getMessageId() {
        return messageId;
    }
    
    /**
     * Only the count is zeroed; hasUnread keeps the value computed at load.
     */
    public void clearUnread() {
        unreadCount = 0;
    }

    public BuddyEntry getBuddyEntry() {
        return BuddyCache.getById(buddyId, context);
    }
}
