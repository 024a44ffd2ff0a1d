/*
 * Singleton that receives VoIP messages as VoipMessageEntity objects sent to its main-looper
 * handler, and routes them in processMessage. chatType splits group messages from one-to-one ones.
 * A group invite goes to AudioCallUtils; any other group message is broadcast with "group" as type
 * and its own type as subtype. For one-to-one messages, request and invite go to AudioCallUtils
 * with no broadcast, a ping is both answered and broadcast, and anything else is only broadcast.
 * Broadcasts are limited to this app's package.
 */
package com.xiaomi.channel.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.util.AudioCallUtils;

/**
 * Takes the VoIP messages that the push channel delivers, one at a time on the main thread. A call
 * request, an invite and a ping are answered here, so they work before any call screen is open;
 * every other message is broadcast to the call screens as ACTION_VOIP_MSG_RECEIVED with the
 * "voip_msg" and "voip_msg_type" extras.
 */
public class VoipMsgReceiverService {
    public static final String ACTION_VOIP_MSG_RECEIVED = "com.xiaomi.channel.voip_msg_received";

    private static VoipMsgReceiverService sInstance;

    /**
     * A message whose obj is not a VoipMessageEntity is dropped; posting here is what puts
     * processing on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof VoipMessageEntity) {
                processMessage((VoipMessageEntity) msg.obj);
            }
        }
    };

    public static synchronized VoipMsgReceiverService getInstance() {
        if (sInstance == null) {
            sInstance = new VoipMsgReceiverService();
        }
        return sInstance;
    }

    /**
     * Runs on the main thread when reached through handler.
     */
    void processMessage(VoipMessageEntity entity) {
        MyLog.info("VOIP: received the voip msg from " + entity.from + ", chat type: " + entity.chatType + ", type: " + entity.type);
        Context context = entity.context;
        if ("group".equals(entity.chatType)) {
            // a group invite opens the remind screen; the rest updates the open group chat
            if ("invite".equals(entity.type)) {
                AudioCallUtils.onGroupInviteReceived(context, entity.content, entity.from);
            } else {
                // Receivers tell group traffic apart by the "group" type extra, with the group
                // message's own type as subtype.
                sendBroadcast(context, entity.chatType, entity.type, entity.content);
            }
            return;
        }
        // A null chatType, as the four-argument constructor sets, always ends up in this branch.
        if ("request".equals(entity.type)) {
            AudioCallUtils.onRequestSessionReceived(context, entity.content, entity.from);
        } else if ("invite".equals(entity.type)) {
            AudioCallUtils.onInviteReceived(context, entity.content, entity.from);
        } else {
            // the caller's pings are acked before the call screen is up, and the screen counts them
            if ("ping".equals(entity.type)) {
                AudioCallUtils.onPingReceived(context, entity.content, entity.from);
            }
            // One-to-one messages are broadcast with their type and no subtype extra.
            sendBroadcast(context, entity.type, null, entity.content);
        }
    }

    private static void sendBroadcast(Context context, String type, String subType, String content) {
        Intent intent = new Intent(ACTION_VOIP_MSG_RECEIVED);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(VoipDataModel.VOIP_MSG_KEY, content);
        intent.putExtra(VoipDataModel.VOIP_MSG_TYPE_KEY, type);
        // The subtype extra is left out entirely rather than put as null.
        if (subType != null) {
            intent.putExtra(VoipDataModel.VOIP_MSG_SUBTYPE_KEY, subType);
        }
        context.sendBroadcast(intent);
    }

    /**
     * One VoIP message from the push channel: who sent it, its type and its content. Group messages
     * also carry the chat type ("group") they came with.
     */
    public static class VoipMessageEntity {
        public final Context context;
        public final String from;
        public final String chatType;
        public final String type;
        public final String content;

        /**
         * For one-to-one messages; chatType stays null, which processMessage treats as not a
         * group.
         */
        public VoipMessageEntity(Context context, String from, String type, String content) {
            this(context, from, null, type, content);
        }

        public VoipMessageEntity(Context context, String from, String chatType, String type, String content) {
            this.context = context;
            this.from = from;
            this.chatType = chatType;
            this.type = type;
            this.content = content;
        }
    }
}
