/*
 * Serialized task that sends a file attachment to the current buddy. It resolves the file paths,
 * builds and processes the attachment, and inserts a message row. It then uploads the file, saves
 * the upload's host and extension on the attachment row, sends the message and records the send
 * result. A null upload result ends the task after the insert. URL, I/O and JSON errors are logged
 * and also end it.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.MLCommonUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class SendAttachmentTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
  final ComposeMessageActivity activity;
  
  final int flag;
  
  final String path;
  
  final String text;
  
  final int type;
  
  final int subType;
  
  SendAttachmentTask(ComposeMessageActivity activty, int type, String path, int flag, int subType, String text) {
    activity = activty;
    this.type = type;
    this.path = path;
    this.flag = flag;
    this.subType = subType;
    this.text = text;
  }
  
  @Override
  public void process() {
    String[] filePaths = AttachmentUtil.resolveFilePaths(this.type, this.path);
    // When no paths are resolved, nothing is inserted or sent and only a warning is logged.
    if (filePaths == null) {
      MyLog.warn("failed to get the attachment info: 3" + this.path);
      return;
    } 
    // Index 0 is the local file, which supplies the name and size. Index 1 is passed as the
    // attachment's first constructor argument.
    File file = new File(filePaths[0]);
    String fileName = file.getName();
    Attachment attachment = new Attachment(filePaths[1], fileName, null, filePaths[0], file.length(), 0, this.flag);
    try {
      // Processing runs before the insert, so an exception here leaves no message row behind.
      MLCommonUtils.processAttachment(attachment, this.type, this.subType);
      long now = System.currentTimeMillis();
      long messageId = WifiMessage$Sms.insertMessage(new MessageData(this.text, false, true, 1, now, now, this.activity.buddyEntry.rowId, null, 0L, this.type, attachment, 0L, 0L, null), this.activity.appContext);
      // The upload is addressed to the node part of the buddy's account id.
      String buddyNode = JIDUtils.getNode(this.activity.buddyEntry.accountId);
      NetworkTaskInfo networkTaskInfo = AttachmentUtils.uploadAttachment(this.activity.appContext, new String[] { buddyNode }, attachment);
      if (networkTaskInfo != null) {
        // The uploaded host is kept in the thumbnail field and saved to the row as its resource
        // id.
        attachment.thumbnail = networkTaskInfo.host;
        WifiMessage$Sms.updateResourceId(attachment.attachmentId, attachment.thumbnail, this.activity.appContext);
        WifiMessage$Sms.updateExtension(attachment.attachmentId, networkTaskInfo.extra, this.activity.appContext);
        // Sends using the uploaded host and path, then updates the inserted row messageId with the
        // result.
        int sendResult = ComposeMessageActivity.access$8000(this.activity, messageId, this.type, attachment, networkTaskInfo.path);
        ComposeMessageActivity.access$9300(this.activity, messageId, this.type, sendResult);
        return;
      } 
    } catch (MalformedURLException malformedURLException) {
      MyLog.error(malformedURLException);
      return;
    } catch (IOException iOException) {
      MyLog.error(iOException);
      return;
    } catch (JSONException jSONException) {
      MyLog.error(jSONException);
      return;
    } 
  }
}
