/*
 * Deletes one chat message in the background and reports the outcome with a toast. All inputs come
 * from the click listener that created the task. A positive remind id also removes the reminder
 * row. When both deletions succeed, the reminder's alarm is cancelled by broadcast. Without a
 * remind id, any cached attachment for the message is removed instead.
 */
package com.xiaomi.channel.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {
  final DeleteMessageClickListener owner;
  
  DeleteMessageTask(DeleteMessageClickListener owner) {
    this.owner = owner;
  }
  
  @Override
  protected Boolean doInBackground(Void... params) {
    // The thread is given by the buddy's row id, and the last argument is true only for chat type
    // 8.
    boolean messageDeleted = WifiMessage$Sms.deleteMessage(this.owner.activity, this.owner.localId, this.owner.activity.buddyEntry.rowId, (this.owner.activity.chatType == 8));
    if (this.owner.remindId > 0L) {
      boolean remindDeleted = WifiMessage$Remind.deleteRemindById(this.owner.remindId, this.owner.activity.appContext);
      if (messageDeleted && remindDeleted) {
        // The broadcast names the reminder by the remind content URI with the remind id appended.
        Intent localIntent = new Intent(this.owner.activity.appContext, RemindManagerReceiver.class);
        localIntent.setAction("com.xiaomi.channel.cancel_remind_alarm");
        localIntent.setData(ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, this.owner.remindId));
        this.owner.activity.appContext.sendBroadcast(localIntent);
      } 
    } else {
      AttachmentUtils.removeCachedAttachment(this.owner.localId, this.owner.activity);
    } 
    // Only the message deletion decides the result, so a failed reminder deletion does not change
    // the toast.
    return Boolean.valueOf(messageDeleted);
  }
  
  @Override
  protected void onPostExecute(Boolean deleted) {
    Toast.makeText(this.owner.activity, deleted ? R.string.delete_sms_msg_succeeded : R.string.delete_sms_msg_failed, Toast.LENGTH_SHORT).show();
    super.onPostExecute(deleted);
  }
}
