package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage$Sms;

/**
 * Saves the text as a type 7 message, sends it and records the send result; runs serialized with
 * other such tasks.
 */
class SaveDraftTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
  final ComposeMessageActivity activity;
  
  final String text;
  
  SaveDraftTask(ComposeMessageActivity activty, String text) {
    activity = activty;
    this.text = text;
  }
  
  @Override
  public void process() {
    // The same timestamp fills both time fields of the new row.
    long l = System.currentTimeMillis();
    long l1 = WifiMessage$Sms.insertMessage(new MessageData(this.text, false, true, 1, l, l, this.activity.buddyEntry.rowId, null, 0L, 7, null, 0L, 0L, null), this.activity);
    int i = this.activity.messageSender.send(7, this.text);
    // Updates the row just inserted, identified by l1, with the send result.
    ComposeMessageActivity.access$9300(this.activity, l1, 7, i);
  }
}
