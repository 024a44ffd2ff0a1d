/*
 * Background task that sends one remind to a list of receivers. It uploads the activity's
 * attachment and saves the attachment and remind rows, then asks RemindManagerReceiver to schedule
 * an alarm when remindMe is set. After that, for each receiver it stores an outgoing message of
 * type 19 linked to the remind id and sends it. Type 18 receivers go through the MUC cache and
 * processor, other special types through group JIDs, and plain buddies by account name. Local rows
 * are written whatever the upload returns, but network sends happen only when the upload returned
 * info.
 */
package com.xiaomi.channel.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ui.bigGroup.MucMessageCache;
import com.xiaomi.channel.ui.bigGroup.MucMessageProcessor;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class SendRemindTask extends AsyncTask<Void, Void, Void>
{

    SendRemindTask(RemindSetTimeActivity activity, String filteredAccounts[], long remindTime, StringBuilder jsonContentBuilder, String receivers[], String chatId, long sendTime)
    {
        this.activity = activity;
        accounts = filteredAccounts;
        this.remindTime = remindTime;
        contentBuilder = jsonContentBuilder;
        this.receivers = receivers;
        this.chatId = chatId;
        this.sendTime = sendTime;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        NetworkTaskInfo info;
        info = null;
        try
        {
            // The upload result's extra and host become the attachment's extension and thumbnail
            // before it is stored, so the saved row and the sent messages both carry them.
            info = AttachmentUtils.uploadAttachment(activity, accounts, activity.attachment, null);
            if(info != null)
            {
                activity.attachment.extension = info.extra;
                activity.attachment.thumbnail = info.host;
            }
            long attachmentRowId = WifiMessage.Att.insertAttachment(activity.attachment, activity);
            // Passes both the activity's remindTime and this task's remindTime, plus the
            // repeat-day bits and the JSON content built by the caller.
            long insertedRemindId = WifiMessage$Remind.insertRemind(ChannelApplication.nextSid(activity), activity.remindTime, attachmentRowId, WifiMessage$Buddy.getOwnerBuddyId(activity), remindTime, activity.daysOfWeek.getBits(), contentBuilder.toString(), activity);
            if(activity.remindMe)
            {
                Intent intent = new Intent(activity, RemindManagerReceiver.class);
                intent.setAction("com.xiaomi.channel.add_remind_alarm");
                // The alarm intent identifies the new remind by appending its row id to the remind
                // content URI.
                intent.setData(ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, insertedRemindId));
                activity.sendBroadcast(intent);
            }
            // This local array shadows the accounts field, so the loop runs over receivers, not
            // over the filtered accounts used for the upload.
            String accounts[] = receivers;
            int accountCount = accounts.length;
            for(int j = 0; j < accountCount; j++)
            {
                String account = accounts[j];
                int buddyId = WifiMessage$Buddy.getIdByAccountName(account, activity);
                int buddyType = WifiMessage$Buddy.getTypeById(buddyId, activity);
                // Special types are addressed by group JIDs: type 18 goes through the MUC path
                // with toMucJid, and the rest use toGroupJid with buddyId in a different
                // MessageData argument than for plain buddies.
                if(BuddyEntry.isSpecialType(buddyType))
                {
                    if(18 == buddyType)
                    {
                        MucMessage groupChatHistoryMessage = new MucMessage();
                        groupChatHistoryMessage.setBody(this.chatId);
                        groupChatHistoryMessage.setFromId(XiaoMiAccount.getInstance(activity).getUserId());
                        groupChatHistoryMessage.setSendTime(System.currentTimeMillis());
                        groupChatHistoryMessage.setToId(account);
                        groupChatHistoryMessage.setMessageType(19);
                        groupChatHistoryMessage.setInbound(false);
                        groupChatHistoryMessage.setRemindId(insertedRemindId);
                        groupChatHistoryMessage.setAttachment(activity.attachment);
                        groupChatHistoryMessage.setGroupId(account);
                        // The message is cached before it is sent, and the id sent with the remind
                        // is read from the message after caching.
                        MucMessageCache.getInstance().cacheMessage(groupChatHistoryMessage, activity);
                        if(info != null)
                        {
                            MucMessageProcessor.getInstance(activity).sendRemindMessage(this.chatId, JIDUtils.toMucJid(account), String.valueOf(groupChatHistoryMessage.getMsgId()), String.valueOf(activity.remindTime), activity.textContent, activity.attachment, String.valueOf(activity.daysOfWeek.getBits()), true);
                            MucMessageProcessor.getInstance(activity).refreshThread(groupChatHistoryMessage);
                        }
                    } else
                    {
                        MessageData message = new MessageData(this.chatId, false, true, 1, sendTime, sendTime, 0L, null, buddyId, 19, null, 0L, insertedRemindId, null);
                        long messageId = WifiMessage$Sms.insertMessage(message, activity);
                        if(info != null)
                            MLServiceClient.sendAlarmMessage(this.chatId, JIDUtils.toGroupJid(account), String.valueOf(messageId), String.valueOf(activity.remindTime), null, activity.attachment, String.valueOf(activity.daysOfWeek.getBits()), true, true, activity);
                    }
                } else
                {
                    MessageData message = new MessageData(this.chatId, false, true, 1, sendTime, sendTime, buddyId, null, 0L, 19, null, 0L, insertedRemindId, null);
                    long messageId = WifiMessage$Sms.insertMessage(message, activity);
                    if(info != null)
                        MLServiceClient.sendAlarmMessage(this.chatId, account, String.valueOf(messageId), String.valueOf(activity.remindTime), null, activity.attachment, String.valueOf(activity.daysOfWeek.getBits()), false, true, activity);
                }
            }

        }
        catch(MalformedURLException e)
        {
            // Any of these exceptions ends the whole task, so receivers after the failing one get
            // no message even though the remind row may already exist.
            MyLog.error(e);
        }
        catch(IOException e)
        {
            MyLog.error(e);
        }
        catch(JSONException e)
        {
            MyLog.error(e);
        }
        return null;
    }

    final RemindSetTimeActivity activity;
    final String accounts[];
    /**
     * Goes into insertRemind alongside activity.remindTime, which is the value the sent messages
     * carry.
     */
    final long remindTime;
    final StringBuilder contentBuilder;
    final String receivers[];
    final String chatId;
    final long sendTime;
}
