/*
 * Fetches up to count replies of the current wall item off the UI thread and appends them to the
 * activity's reply list. The activity's loading flag is raised before the fetch and cleared after
 * it, and the adapter is notified both times so the list can show loading. The task also sets
 * autoLoadEnabled and hasMoreReplies from the outcome.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import android.os.AsyncTask;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallReplyData;

import java.util.ArrayList;

class WallReplyLoadTask extends AsyncTask<Void, Void, ArrayList<WallUtils$WallReplyData>> {

	final WallDetailActivity activity;
	final int type;
	final int count;
	
	WallReplyLoadTask(WallDetailActivity activity, int type, int count) {
		this.activity = activity;
		this.type = type;
		this.count = count;
	}
	
	@Override
    protected void onPreExecute() {
        activity.loading = true;
        activity.adapter.notifyDataSetChanged();
        super.onPreExecute();
    }
    
    @Override
    protected ArrayList<WallUtils$WallReplyData> doInBackground(Void... params) {
        ArrayList<WallUtils$WallReplyData> list = WallUtils.fetchReplies(activity.wallItem.actId,
    			type, count, false, activity);
        // A full page keeps auto-loading on; a short page or null turns it off. For example, with
        // count 20, getting 20 leaves it on and getting 12 turns it off.
        if ((list != null) && (list.size() >= count))
        	activity.autoLoadEnabled = true;
        else
        	activity.autoLoadEnabled = false;
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<WallUtils$WallReplyData> result) {
    	activity.loading = false;
        // A null result leaves the list untouched and sets hasMoreReplies to true. Any list, even
        // an empty one, sets it to false.
        if (result != null) {
        	activity.hasMoreReplies = false;
        	activity.replyList.addAll(result);
            // Reconcile reply count.
            if (activity.replyList.size() > activity.wallItem.replyCount) {
            	// The count only grows. The item and, for fromType 1, the local table take the
            	// list size, and the header is redrawn.
            	activity.wallItem.replyCount = activity.replyList.size();
                if (activity.fromType == 1)
                    WifiMessage$Wall.updateColumn("rpl_count",
                    		activity.wallItem.actId, 
                    		String.valueOf(activity.replyList.size()), 
                    		activity);
                activity.refreshHeader();
            }
        } else
        	activity.hasMoreReplies = true;
        activity.adapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }
}
