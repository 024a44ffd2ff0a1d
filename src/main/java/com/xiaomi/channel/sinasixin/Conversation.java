/*
 * Plain data holder for one conversation row, read by ConversationAdapter; unreadCount is kept as
 * a string and compared against "0".
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.data.Attachment;

public class Conversation {
    public String jid;
    public String avatarUrl;
    public String name;
    public String unreadCount;
    public String lastMessage;
    public long date;
    public String threadId;
    public Attachment attachment;
    public int type = 1;

    public String subject;
}
