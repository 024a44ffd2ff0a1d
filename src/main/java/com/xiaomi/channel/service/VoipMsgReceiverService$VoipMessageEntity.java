package com.xiaomi.channel.service;

import android.content.Context;

/**
 * One VoIP message from the push channel: who sent it, its type and its content. Group messages
 * also carry the chat type ("group") they came with.
 */
public class VoipMsgReceiverService$VoipMessageEntity {
    public final Context context;
    public final String from;
    public final String chatType;
    public final String type;
    public final String content;

    public VoipMsgReceiverService$VoipMessageEntity(Context context, String from, String type, String content) {
        this(context, from, null, type, content);
    }

    public VoipMsgReceiverService$VoipMessageEntity(Context context, String from, String chatType, String type, String content) {
        this.context = context;
        this.from = from;
        this.chatType = chatType;
        this.type = type;
        this.content = content;
    }
}
