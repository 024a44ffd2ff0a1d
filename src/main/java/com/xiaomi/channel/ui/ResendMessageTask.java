/*
 * Resends one message off the UI thread through access$8100. The integer result then goes to
 * access$9300 on the UI thread, together with the thread id and message type.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class ResendMessageTask extends AsyncTask<Void, Void, Integer> {
  final ComposeMessageActivity activity;
  
  final String content;
  
  final int messageType;
  
  final long threadId;
  
  ResendMessageTask(ComposeMessageActivity activity, long threadId, int messageType, String content) {
    this.activity = activity;
    this.threadId = threadId;
    this.messageType = messageType;
    this.content = content;
  }
  
  @Override
  protected Integer doInBackground(Void... params) {
    return Integer.valueOf(ComposeMessageActivity.access$8100(this.activity, this.threadId, this.messageType, this.content));
  }
  
  @Override
  protected void onPostExecute(Integer result) {
    ComposeMessageActivity.access$9300(this.activity, this.threadId, this.messageType, result.intValue());
    // access$9300 runs for every result. Results 0 and 1 pass silently, while any other value,
    // such as 2, also shows a resend-failed toast.
    if (result.intValue() != 0 && result.intValue() != 1)
      Toast.makeText(this.activity, R.string.resend_failed, Toast.LENGTH_SHORT).show(); 
  }
}
