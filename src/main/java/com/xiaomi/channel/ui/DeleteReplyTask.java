/*
 * Deletes one wall reply in the background, then brings the detail screen in line with the result.
 * All state is reached through the ReplyDeletePositiveListener chain: the reply to delete, and,
 * through its adapter, the WallDetailActivity that holds wallItem, replyList and fromType.
 * onPreExecute shows a cancelable progress dialog and doInBackground calls the server delete.
 * onPostExecute removes the reply from the list, rebuilds the two preview strings and refreshes
 * the list. When fromType is 1 the local Wall table is kept in step as well.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

class DeleteReplyTask extends AsyncTask<Void, Void, Boolean> {
  /**
   * Created in onPreExecute on the UI thread and read again in onPostExecute to dismiss it.
   */
  ProgressDialog progressDialog;
  /**
   * Source of the reply to delete and, through its chain, of the activity whose state the result
   * updates.
   */
  final ReplyDeletePositiveListener confirmListener;

  DeleteReplyTask(ReplyDeletePositiveListener confirmListener)
  {
    this.confirmListener = confirmListener;
  }

  /**
   * Runs on the worker thread. It asks WallUtils to delete the reply by replyId under the wall
   * item's actId. Only when that succeeds and fromType is 1 does it lower the stored rpl_count
   * column by one, so a failed delete leaves the local count untouched.
   */
  protected Boolean deleteReply(Void[] params) {
    boolean result = WallUtils.deleteReply(
        this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId,
        this.confirmListener.reply.replyId,
        this.confirmListener.deleteConfirmListener.adapter.activity);
    if ((result) && 
      (this.confirmListener.deleteConfirmListener.adapter.activity.fromType == 1)) {
      WifiMessage$Wall.increaseCountColumn(-1, "rpl_count", 
          this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId, 
          this.confirmListener.deleteConfirmListener.adapter.activity);
    }

    return Boolean.valueOf(result);
  }

  /**
   * Runs on the UI thread. The dialog is dismissed only if it is still showing and the activity is
   * not finishing. On success the reply is removed, replyCount drops by one, and the previews are
   * rebuilt only if the reply sat at index 0 or 1. On failure a toast reports it.
   */
  protected void handleDeleteReplyResult(Boolean result) {
    if (((this.progressDialog != null) && (this.progressDialog.isShowing())) && 
      (!this.confirmListener.deleteConfirmListener.adapter.activity.isFinishing())) {
      this.progressDialog.dismiss();
    }
    if (result.booleanValue()) {
      int indexOfReply = 
        this.confirmListener.deleteConfirmListener.adapter.activity.replyList.indexOf(this.confirmListener.reply);
      // indexOf is taken before removal because the preview rebuild depends on where the reply
      // was. A reply no longer in the list (index -1) causes no change and no toast.
      if (indexOfReply > -1)
      {
        if (this.confirmListener.deleteConfirmListener.adapter.activity.replyList
            .remove(this.confirmListener.reply))
        {
          this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.replyCount -= 1;
          // Only the first two replies feed the latest_reply and newer_reply previews, so removing
          // a reply at index 2 or later leaves them alone. Example: with A, B, C and B deleted,
          // the index is 1, the list becomes A, C, and the previews are rebuilt from A and C.
          if (indexOfReply < 2) {
            // With two or more replies left, latestReply is built from element 0 and newerReply
            // from element 1. Each is the sender label (the first-person string for own replies,
            // otherwise the nickname), a full-width colon, then the content.
            if (this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .size() >= 2) {
              // The stored Wall row changes only when fromType is 1; the in-memory wallItem below
              // is updated in every case.
              if (this.confirmListener.deleteConfirmListener.adapter.activity.fromType == 1) {
                WifiMessage$Wall.updateColumn(
                    "latest_reply",
                    this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId,
                    (((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                    .get(0)).account.equals(this.confirmListener.deleteConfirmListener.adapter.activity.myAccount) ? this.confirmListener.deleteConfirmListener.adapter.activity
                    .getString(R.string.wall_first_person) : ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                    .get(0)).nickname) + "\uFF1A"
                    + ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                    .get(0)).content,
                    this.confirmListener.deleteConfirmListener.adapter.activity);
                WifiMessage$Wall.updateColumn(
                    "newer_reply",
                    this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId,
                    (((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                    .get(1)).account.equals(
                    this.confirmListener.deleteConfirmListener.adapter.activity.myNickname) ? 
                    this.confirmListener.deleteConfirmListener.adapter.activity.getString(R.string.wall_first_person) : 
                      ((WallUtils$WallReplyData)this.confirmListener.deleteConfirmListener.adapter.activity.replyList.get(1)).nickname) +
                      "\uFF1A" +
                      ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList.get(1)).content, 
                    this.confirmListener.deleteConfirmListener.adapter.activity);
              }
              this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.latestReply = 
                (((WallUtils$WallReplyData)this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(0)).account.equals(this.confirmListener.deleteConfirmListener.adapter.activity.myAccount) ? this.confirmListener.deleteConfirmListener.adapter.activity
                .getString(R.string.wall_first_person) : ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(0)).nickname) + "\uFF1A" + ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(0)).content;
              this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.newerReply = 
                (((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(1)).account.equals(this.confirmListener.deleteConfirmListener.adapter.activity.myAccount) ? this.confirmListener.deleteConfirmListener.adapter.activity
                .getString(R.string.wall_first_person) : ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(1)).nickname) + "\uFF1A" + ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(1)).content; }
            else if (this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .size() == 1) {
              // With one reply left, the latest preview is cleared and that reply moves into
              // newerReply, on wallItem and, when fromType is 1, in the table.
              if (this.confirmListener.deleteConfirmListener.adapter.activity.fromType == 1) {
                WifiMessage$Wall.updateColumn("latest_reply", this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId, "",
                    this.confirmListener.deleteConfirmListener.adapter.activity);

                WifiMessage$Wall.updateColumn(
                    "newer_reply",
                    this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId, (((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                    .get(0)).account.equals(this.confirmListener.deleteConfirmListener.adapter.activity.myAccount) ? this.confirmListener.deleteConfirmListener.adapter.activity
                    .getString(R.string.wall_first_person) : ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                    .get(0)).nickname) + "\uFF1A" + ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                    .get(0)).content,
                    this.confirmListener.deleteConfirmListener.adapter.activity);
              }

              this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.latestReply = "";
              this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.newerReply = 
                (((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(0)).account.equals(this.confirmListener.deleteConfirmListener.adapter.activity.myAccount) ? this.confirmListener.deleteConfirmListener.adapter.activity
                .getString(R.string.wall_first_person) : ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(0)).nickname) + "\uFF1A" + ((WallUtils$WallReplyData) this.confirmListener.deleteConfirmListener.adapter.activity.replyList
                .get(0)).content;
            } else {
              // No replies left: both previews become empty strings.
              if (this.confirmListener.deleteConfirmListener.adapter.activity.fromType == 1) {
                WifiMessage$Wall.updateColumn(
                    "latest_reply",
                    this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId, "", 
                    this.confirmListener.deleteConfirmListener.adapter.activity);

                WifiMessage$Wall.updateColumn(
                    "newer_reply",
                    this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.actId, "", 
                    this.confirmListener.deleteConfirmListener.adapter.activity);
              }

              this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.latestReply = "";
              this.confirmListener.deleteConfirmListener.adapter.activity.wallItem.newerReply = "";
            }
          }
          // Redraws the list so the removed row disappears; this is reached only after a
          // successful removal from replyList.
          this.confirmListener.deleteConfirmListener.adapter.activity.adapter.notifyDataSetChanged();
          Toast.makeText(this.confirmListener.deleteConfirmListener.adapter.activity,
              R.string.wall_deleting_success, Toast.LENGTH_SHORT).show();
        }
      }
    } else
      Toast.makeText(this.confirmListener.deleteConfirmListener.adapter.activity,
          R.string.wall_deleting_failure, Toast.LENGTH_SHORT).show();
    super.onPostExecute(result);
  }

  /**
   * Runs off the UI thread, so only the network and database work of deleteReply happens here,
   * with no view access.
   */
  protected Boolean doInBackground(Void[] params) {
    return deleteReply(params);
  }

  /**
   * AsyncTask calls this on the UI thread after doInBackground; if the dialog cancelled the task,
   * onCancelled runs instead and no list update happens.
   */
  protected void onPostExecute(Boolean deleted) {
    handleDeleteReplyResult(deleted);
  }

  /**
   * Because the dialog is cancelable and has DeleteReplyCancelListener attached, pressing back
   * cancels the task.
   */
  protected void onPreExecute() {
    this.progressDialog = ProgressDialog.show(
        this.confirmListener.deleteConfirmListener.adapter.activity, null,
        this.confirmListener.deleteConfirmListener.adapter.activity
            .getString(R.string.wall_deleting));
    this.progressDialog.setCancelable(true);
    this.progressDialog.setOnCancelListener(new DeleteReplyCancelListener(this));
    super.onPreExecute();
  }
}
