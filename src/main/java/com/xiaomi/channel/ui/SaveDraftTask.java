/*
 * Serialized task that stores a type 7 message for the current buddy and sends it. The row is
 * inserted first, with both times set to the same current millisecond. The message sender then
 * sends the same text, and the send result is written back to that row.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage$Sms;

class SaveDraftTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
  final ComposeMessageActivity activity;
  
  final String text;
  
  SaveDraftTask(ComposeMessageActivity activty, String text) {
    activity = activty;
    this.text = text;
  }
  
  @Override
  public void process() {
    long now = System.currentTimeMillis();
    long messageId = WifiMessage$Sms.insertMessage(new MessageData(this.text, false, true, 1, now, now, this.activity.buddyEntry.rowId, null, 0L, 7, null, 0L, 0L, null), this.activity);
    int sendResult = this.activity.messageSender.send(7, this.text);
    // Updates the row just inserted, identified by messageId, with the send result.
    ComposeMessageActivity.access$9300(this.activity, messageId, 7, sendResult);
  }
}
