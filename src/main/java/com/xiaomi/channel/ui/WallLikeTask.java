/*
 * Sends a like for the detail activity's wall item off the UI thread. The like goes by poster row
 * id or by poster uuid. On success it updates the local wall table and the in-memory item: like
 * count, liker avatar entries and like status. onPostExecute then disables the like button and
 * rebinds the like area, or shows a failure toast.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel_mface.R;

class WallLikeTask extends AsyncTask<Void, Void, Integer> {

	final WallLikeClickListener listener;
	
	WallLikeTask(WallLikeClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected Integer doInBackground(Void... contexts) {
	    int result;
	    // A non-negative posterId means the poster is a local buddy and the like goes through the
	    // owner's row id; otherwise (-1) the poster's uuid is used.
	    if (this.listener.activity.wallItem.posterId>-1) {
	        result = WallUtils.doLike(this.listener.activity.wallItem.posterId, 
	        		this.listener.activity.wallItem.postTime, 
	        		this.listener.activity);
	    }else {
		    result = WallUtils.doLikeByAccount(this.listener.activity.wallItem.posterUuid, 
		    		this.listener.activity.wallItem.postTime, 
		    		this.listener.activity);
	    }
	    // Only result 0 changes stored or in-memory state. Any other code is returned as is for
	    // onPostExecute.
	    if (result == 0) {
	        // The stored like count rises only for fromType 1. The avatar list and like status
	        // below are written in every success case.
	        if (this.listener.activity.fromType == 1)
	            WifiMessage$Wall.increaseCountColumn(1, 
	            		"like_count", 
	            		this.listener.activity.wallItem.actId, 
	            		this.listener.activity);
	        // Each liker entry is the current user's photo url and account joined by a semicolon.
	        // For example, url u and account a give "u;a".
	        String crude = WifiMessage$Buddy.getPhotoUrlById(this.listener.activity.myBuddyId, 
	        		this.listener.activity) + ";" + this.listener.activity.myAccount;
	        WifiMessage$Wall.appendLikeAvatar(crude, 
	        		this.listener.activity.wallItem.actId, 
	        		this.listener.activity);
	        WifiMessage$Wall.updateColumn("like_status", 
	        		this.listener.activity.wallItem.actId, 
	        		String.valueOf(1), 
	        		this.listener.activity);
	        this.listener.activity.wallItem.liked = true;
	        this.listener.activity.wallItem.likeCount++;
	        // Entries are separated by semicolons as well. An empty list becomes "u;a", and an
	        // existing "x;y" becomes "x;y;u;a".
	        if (TextUtils.isEmpty(this.listener.activity.wallItem.likeAvatarUrls))
	        	this.listener.activity.wallItem.likeAvatarUrls = crude;
	        else {
	        	this.listener.activity.wallItem.likeAvatarUrls +=
	                    ";" + crude;
	        }
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
	    // Only 2 shows the failure toast. A result other than 0 or 2 leaves the screen unchanged.
	    if (result == 2) {
	        Toast.makeText(this.listener.activity, 
	        		R.string.wall_do_like_failure, Toast.LENGTH_SHORT).show();
	    } else if (result == 0) {
	    	this.listener.activity.likeButton.setEnabled(false);
        	this.listener.activity.bindLikeArea(this.listener.activity.wallItem, 
        			this.listener.activity.headerView, 
	        		R.drawable.ic_contact_list_picture_boy, 
	        		this.listener.activity.imageLoader, 
	        		this.listener.activity.flinging, 
	        		this.listener.activity);
	    }
	}
}
