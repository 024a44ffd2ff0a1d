/*
 * Posts a reply to the current wall item off the UI thread behind a cancelable progress dialog. On
 * success it puts a local copy of the reply at the head of the activity's reply list and raises
 * the count. It then rebuilds the item's two reply previews, which are also stored in the local
 * wall table when fromType is 1. On failure it shows a toast.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;
import com.xiaomi.channel_mface.R;

class WallReplyTask extends AsyncTask<Void, Void, String[]> {

	final WallDetailActivity activity;
	final String replyContent;
	final String replyTo;
	ProgressDialog dialog;
	
	WallReplyTask(WallDetailActivity activity, String content, String to) {
		this.activity = activity;
		this.replyContent = content;
		this.replyTo = to;
	}
	
	@Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(activity, null, activity.getString(R.string.wall_replying));
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new WallReplyCancelListener(this));
        super.onPreExecute();
    }
    
    @Override
    protected String[] doInBackground(Void... params) {
        // A non-null result counts as success. onPostExecute reads result[0] as the new reply id
        // and result[1] as a decimal timestamp.
        String[] result = WallUtils.postReply(activity.wallItem.actId, replyContent, replyTo, activity);
        // The stored count is raised only when the data comes from the local table, which
        // fromType 1 selects.
        if ((result != null) && (activity.fromType == 1)) {
            WifiMessage$Wall.increaseCountColumn(1, 
            		"rpl_count", 
            		activity.wallItem.actId, 
            		activity);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String[] result) {
        if ((dialog != null) && dialog.isShowing() && !activity.isFinishing())
            dialog.dismiss();

        if (result != null) {
            // Add reply to adapter.
            WallUtils$WallReplyData drc = new WallUtils$WallReplyData();
            drc.content = replyContent;
            drc.account = XiaoMiAccount.getInstance(activity).getAccountId();
            drc.replyId = result[0];
            // parseLong throws NumberFormatException if the second element is not a decimal
            // number.
            drc.timestamp = Long.parseLong(result[1]);
            // The local copy shows the first-person label as author instead of the user's
            // nickname.
            drc.nickname = activity.getString(R.string.wall_first_person);
            drc.avatar = WifiMessage$Buddy.getPhotoUrlById(activity.myBuddyId, activity);
            // Index 0 holds the newest reply, which the preview logic below depends on.
            activity.replyList.add(0, drc);
            activity.wallItem.replyCount++;
            // With two or more replies, latest_reply gets index 0 and newer_reply gets index 1.
            // Each preview is the author label, a full-width colon and the content, using the
            // first-person label for the current account. For example, an own reply "hi" above
            // "ok" by nickname N gives latest "<first person>：hi" and newer "N：ok".
            if(activity.replyList.size()>=2){
            	if(activity.fromType==1){
	            	WifiMessage$Wall.updateColumn("latest_reply",
	            			activity.wallItem.actId, (activity.replyList.get(0).account.equals(activity.myAccount) ? activity.getString(R.string.wall_first_person) : activity.replyList.get(0).nickname)
	            			 + "\uff1a" + activity.replyList.get(0).content, activity);
		            WifiMessage$Wall.updateColumn("newer_reply",
		            		activity.wallItem.actId, (activity.replyList.get(1).account.equals(activity.myAccount) ? activity.getString(R.string.wall_first_person) : activity.replyList.get(1).nickname)
		            		+ "\uff1a" + activity.replyList.get(1).content, activity);
            	}
		        activity.wallItem.latestReply = (activity.replyList.get(0).account.equals(activity.myAccount) ? activity.getString(R.string.wall_first_person) : activity.replyList.get(0).nickname)
		        		+ "\uff1a" + activity.replyList.get(0).content;
		        activity.wallItem.newerReply = (activity.replyList.get(1).account.equals(activity.myAccount) ? activity.getString(R.string.wall_first_person) : activity.replyList.get(1).nickname)
			    		+ "\uff1a" + activity.replyList.get(1).content;
            }else if(activity.replyList.size()==1){
            	// With exactly one reply, the latest preview is cleared and that reply goes into
            	// newer_reply, so a single reply always shows in the newer slot.
            	if(activity.fromType==1){
	    			WifiMessage$Wall.updateColumn("latest_reply",
	            			activity.wallItem.actId, "", activity);
	    			WifiMessage$Wall.updateColumn("newer_reply",
	    					activity.wallItem.actId, (activity.replyList.get(0).account.equals(activity.myAccount) ? activity.getString(R.string.wall_first_person) : activity.replyList.get(0).nickname)
	    					+ "\uff1a" + activity.replyList.get(0).content, activity);
    			}
            	activity.wallItem.latestReply = "";
            	activity.wallItem.newerReply = (activity.replyList.get(0).account.equals(activity.myAccount) ? activity.getString(R.string.wall_first_person) : activity.replyList.get(0).nickname)
	    				+ "\uff1a" + activity.replyList.get(0).content;
	    	}
            // The adapter is notified only on success. A failure only shows the toast.
            activity.adapter.notifyDataSetChanged();
        } else
            Toast.makeText(activity, R.string.reply_failed, Toast.LENGTH_SHORT).show();

        super.onPostExecute(result);
    }

}
