/*
 * Calls ResendMessageService.resendMessage in the background with the screen, thread address, text
 * and thread id, passing true as the last flag. It returns nothing and shows no result to the
 * user.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.tongUi.service.ResendMessageService;

class ResendServiceTask extends AsyncTask<Void, Void, Void> {
  final ComposeMessageActivity activity;
  
  final String text;
  
  final String threadAddress;
  
  final long threadId;
  
  ResendServiceTask(ComposeMessageActivity activity, String threadAddress, String text, long threadId) {
    this.activity = activity;
    this.threadAddress = threadAddress;
    this.text = text;
    this.threadId = threadId;
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    ResendMessageService.resendMessage(this.activity, this.threadAddress, this.text, this.threadId, true);
    return null;
  }
}
