package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.tongUi.service.ResendMessageService;

/**
 * Hands a resend for the thread to ResendMessageService off the UI thread.
 */
class ResendServiceTask extends AsyncTask<Void, Void, Void> {
  final ComposeMessageActivity activity;
  
  final String text;
  
  final String threadAddress;
  
  final long threadId;
  
  ResendServiceTask(ComposeMessageActivity activty, String param1String1, String param1String2, long param1Long) {
    activity = activty;
    threadAddress = param1String1;
    text = param1String2;
    threadId = param1Long;
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    ResendMessageService.resendMessage(this.activity, this.threadAddress, this.text, this.threadId, true);
    return null;
  }
}
