/*
 * Replies to one wall post. onPreExecute shows a cancellable progress dialog. doInBackground posts
 * through WallUtils.postReply and, on success, raises the stored reply count. onPostExecute hides
 * the dialog and either records the reply in the post's stored newer_reply and latest_reply
 * columns or toasts a failure. This task writes only the stored columns, never item's own fields.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

/**
 * Posts a reply to a wall post behind a cancellable progress dialog, then stores it as a reply
 * preview.
 */
class WallListReplyTask extends AsyncTask<Void, Void, String[]> {

    ProgressDialog progressDialog;
    final WallUtils$WallItemData item;
    final WallListActivity activity;
    final String replyText;

    WallListReplyTask(WallListActivity wallListActivity, WallUtils$WallItemData item, String replyText) {
        super();
        activity = wallListActivity;
        this.item = item;
        this.replyText = replyText;
    }

    /**
     * Not called when the dialog cancelled the task, because AsyncTask calls onCancelled instead.
     * The post and the count update may still have run by then.
     */
    @Override
    protected void onPostExecute(String result[]) {
        // Dismissal is skipped once the activity is finishing, since its window may be gone.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        // A null result means the post failed and nothing is stored.
        if (result != null) {
            // the previous latest reply moves to newer_reply and the new one becomes latest_reply
            if (!TextUtils.isEmpty(item.newerReply) && !TextUtils.isEmpty(item.latestReply)) {
                // Example: with newerReply "A" and latestReply "B", newer_reply becomes "B" and
                // latest_reply becomes the label, "：" and the new text. "A" drops out of the
                // stored previews.
                WifiMessage$Wall.updateColumn("newer_reply", item.actId, item.latestReply, activity);
                // Each stored preview is the first-person label, a full-width colon, then the
                // text.
                WifiMessage$Wall.updateColumn("latest_reply", item.actId, (new StringBuilder()).append(activity.getString(R.string.wall_first_person)).append("\uFF1A").append(replyText).toString(), activity);
            } else if (!TextUtils.isEmpty(item.newerReply) && TextUtils.isEmpty(item.latestReply)) {
                // Only latest_reply is written; newer_reply keeps its value.
                WifiMessage$Wall.updateColumn("latest_reply", item.actId, (new StringBuilder()).append(activity.getString(R.string.wall_first_person)).append("\uFF1A").append(replyText).toString(), activity);
            } else if (TextUtils.isEmpty(item.newerReply)) {
                // With no newer reply, the new text goes to newer_reply and latest_reply is left
                // as it is.
                WifiMessage$Wall.updateColumn("newer_reply", item.actId, (new StringBuilder()).append(activity.getString(R.string.wall_first_person)).append("\uFF1A").append(replyText).toString(), activity);
            }
            activity.wallAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, R.string.reply_failed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // A null atTargets is sent as an empty string. A null return from postReply marks failure
        // both for the count update below and for onPostExecute.
        String result[] = WallUtils.postReply(item.actId, replyText, activity.atTargets != null ? activity.atTargets : "", activity);
        if (result != null) {
            // The count is raised only after the server accepted the reply.
            WifiMessage$Wall.increaseCountColumn(1, "rpl_count", item.actId, activity);
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.wall_replying));
        // Cancelling the dialog also cancels the task through WallListReplyCancelListener.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new WallListReplyCancelListener(this));
        super.onPreExecute();
    }
}
