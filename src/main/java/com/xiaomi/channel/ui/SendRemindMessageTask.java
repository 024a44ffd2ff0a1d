/*
 * Uploads a reminder's attachment and sends it as an alarm message in the background. The upload
 * recipient is the text itself, reduced to its node when it contains @. After a successful upload,
 * the attachment's extension and host are saved to its row. The alarm is then sent with the
 * reminder time as packet id, plus the stored alarm time and repeat mode. Errors are logged and
 * swallowed.
 */
package com.xiaomi.channel.ui;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class SendRemindMessageTask extends AsyncTask<Void, Void, Void> {
  final Attachment attachment;
  
  final ComposeMessageActivity activity;
  
  final String remindTitle;
  
  final long remindTime;
  
  final String text;
  
  final ContentValues values;
  
  SendRemindMessageTask(ComposeMessageActivity activty, String text, Attachment attachment, String remindTitle, long remindTime, ContentValues values) {
    activity = activty;
    this.text = text;
    this.attachment = attachment;
    this.remindTitle = remindTitle;
    this.remindTime = remindTime;
    this.values = values;
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    boolean group = true;
    try {
      // A text containing @ is cut to its node by JIDUtils.getNode, while any other text is used
      // unchanged.
      String recipient = text;
      if (text.contains("@"))
        recipient = JIDUtils.getNode(text); 
      NetworkTaskInfo networkTaskInfo = AttachmentUtils.uploadAttachment(this.activity, new String[] { recipient }, this.attachment);
      // A null upload result skips both saving and sending, and nothing is logged.
      if (networkTaskInfo != null) {
        this.attachment.extension = networkTaskInfo.extra;
        this.attachment.thumbnail = networkTaskInfo.host;
        WifiMessage$Sms.updateResourceId(this.attachment.attachmentId, this.attachment.thumbnail, this.activity);
        WifiMessage$Sms.updateExtension(this.attachment.attachmentId, this.attachment.extension, this.activity);
        // The packet id is remindTime written as a decimal string, e.g. 1700 becomes "1700".
        String packetId = String.valueOf(this.remindTime);
        // getAsLong returns null for a missing key, and String.valueOf then yields the text
        // "null".
        String alarmTime = String.valueOf(this.values.getAsLong("remind_time"));
        String repeatMode = String.valueOf(this.values.getAsLong("repeat_mode"));
        // Both branches make the same call, and only the group flag differs: true for chat type 8,
        // false otherwise.
        if (this.activity.chatType == 8) {
          MLServiceClient.sendAlarmMessage(this.remindTitle, this.text, packetId, alarmTime, null, this.attachment, repeatMode, group, true, this.activity);
        } else {
          group = false;
          MLServiceClient.sendAlarmMessage(this.remindTitle, this.text, packetId, alarmTime, null, this.attachment, repeatMode, group, true, this.activity);
        } 
      } 
    } catch (MalformedURLException malformedURLException) {
      MyLog.error(malformedURLException);
    } catch (IOException iOException) {
      MyLog.error(iOException);
    } catch (JSONException jSONException) {
      MyLog.error(jSONException);
    } 
    return null;
  }
}
