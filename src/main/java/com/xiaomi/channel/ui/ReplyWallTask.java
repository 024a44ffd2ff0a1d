/*
 * Posts a reply to one wall item behind a cancelable progress dialog. The background step sends
 * replyText with the activity's atTargets and raises the item's reply count on success. The UI
 * step closes the dialog, writes the reply into the item's two preview slots and refreshes the
 * list, or toasts a failure.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

class ReplyWallTask extends AsyncTask<Void, Void, String[]> {
    final PersonalWallListActivity activity;
    final WallUtils$WallItemData item;
    final String replyText;

    ProgressDialog progressDialog;

    ReplyWallTask(PersonalWallListActivity activity, WallUtils$WallItemData item, String replyText) {
        this.activity = activity;
        this.item = item;
        this.replyText = replyText;
    }

    protected String[] sendReply(Void... unused) {
        String[] result = WallUtils.postReply(item.actId, replyText,
                activity.atTargets == null ? "" : activity.atTargets, activity);
        // A null result means failure. replyCount is changed here on the background thread, before
        // the UI step runs.
        if (result != null) {
            item.replyCount++;
        }
        return result;
    }

    protected void handleReplyResult(String[] result) {
        if(progressDialog!= null && progressDialog.isShowing() && !this.activity.isFinishing() ) {
            progressDialog.dismiss();
        }
        if (result!= null ) {
            // The two preview fields fill newer first, then latest, then shift. With both set,
            // latest moves to newer and the new reply becomes latest. With only newer set, the
            // reply becomes latest. With newer empty, the reply goes into newer and latest is left
            // untouched.
            if(!TextUtils.isEmpty(item.newerReply) && !TextUtils.isEmpty(item.latestReply)){
                item.newerReply=item.latestReply;
                // Each preview is the wall_first_person string, a full-width colon and the reply
                // text.
                item.latestReply= this.activity.getString(R.string.wall_first_person)+"："+replyText;
            }else if (!TextUtils.isEmpty(item.newerReply) &&  TextUtils.isEmpty(item.latestReply) )
            {               
                item.latestReply= this.activity.getString(R.string.wall_first_person)+"："+replyText;
            }else if(TextUtils.isEmpty(item.newerReply))
            {
                item.newerReply=this.activity.getString(R.string.wall_first_person)+"："+replyText;
            }
            
             activity.adapter.notifyDataSetChanged();     
        }
        else{
            Toast.makeText(this.activity, R.string.reply_failed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

 
    @Override
    protected void onPreExecute() {
        progressDialog =ProgressDialog.show(this.activity, null, this.activity.getString(R.string.wall_replying));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ReplyCancelListener(this));
        super.onPreExecute();
    }

    @Override
    protected String[] doInBackground(Void... params) {
        return sendReply(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        handleReplyResult(result);
    }


}
