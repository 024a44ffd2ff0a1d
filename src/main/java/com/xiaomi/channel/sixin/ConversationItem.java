/*
 * Holds one entry of the conversation list as parsed from a server JSON object. fromJson copies
 * each key that is present and otherwise keeps the field's default. For voice messages (msgType 1)
 * it also turns the msg text into an Attachment through SixinMessage.parseAttachment.
 */
package com.xiaomi.channel.sixin;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationItem {

    // 根据direction来判断是收到的陌生人的消息还是主动发送给陌生人的消息
    public String direction;

    // 消息来源
    public String resource = "";

    // 联系人信息
    public String targetId = "";
    // 会话排序时间
    public String orderTime;
    // 新消息条数
    public String newMsgCount = "";
    // 聊天内容
    public String msg = "";
    public String targetNickname = "";
    public String targetIcon = "";
    /**
     * Stays 0 unless the JSON supplies msgType; the value 1 is the only one that sets attachment.
     */
    public int msgType = 0;

    /**
     * Null unless msgType is 1.
     */
    public Attachment attachment;

    public static ConversationItem fromJson(JSONObject item, Context context) {
        ConversationItem conversationItem = new ConversationItem();
        // A JSONException from getString or getInt stops parsing at that key. It is logged, and
        // the item is returned with the fields set so far plus defaults, so the result is never
        // null.
        try {
            if (item.has("direction")) {
                conversationItem.direction = item.getString("direction");
            }
            if (item.has("resource")) {
                conversationItem.resource = item.getString("resource");
            }
            if (item.has("targetId")) {
                conversationItem.targetId = item.getString("targetId");
            }
            if (item.has("orderTime")) {
                conversationItem.orderTime = item.getString("orderTime");
            }
            if (item.has("msg")) {
                conversationItem.msg = item.getString("msg");
            }
            if (item.has("targetNickname")) {
                conversationItem.targetNickname = item
                        .getString("targetNickname");
            }
            if (item.has("targetIcon")) {
                conversationItem.targetIcon = item.optString("targetIcon");
            }
            if (item.has("newMsgCount")) {
                conversationItem.newMsgCount = item.getString("newMsgCount");
            }
            // msgType is read after msg, because the voice branch needs msg already set in order
            // to parse the attachment.
            if (item.has("msgType")) {
                conversationItem.msgType = item.getInt("msgType");
                // 语音消息的内容需解析为附件
                if (conversationItem.msgType == 1) {
                    conversationItem.attachment = SixinMessage.parseAttachment(
                            conversationItem.msg, context);
                }
            }
        } catch (JSONException e) {
            MyLog.logError(e);
        }
        return conversationItem;
    }

}
