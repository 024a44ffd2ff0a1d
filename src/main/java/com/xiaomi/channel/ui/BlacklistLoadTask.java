/*
 * Loads the blacklist in the background and installs it into the activity. doInBackground builds a
 * cursor limited to the activity's blacklist types and current query and runs it; onPostExecute,
 * on the main thread, swaps it in, refreshes the adapter and writes the row count into the search
 * hint.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel_mface.R;

class BlacklistLoadTask extends AsyncTask<Void,Void,BuddyListCursor>{
    final BlacklistManagementActivity activity;
    
    BlacklistLoadTask(BlacklistManagementActivity activity){
        this.activity = activity;
    }

    /**
     * Synchronized on this task instance, so concurrent calls on the same task build their cursors
     * one at a time.
     */
    protected synchronized BuddyListCursor loadCursor(Void params[]){
        BuddyListCursor buddylistcursor = new BuddyListCursor(activity);
        buddylistcursor.setTypeMap(activity.blacklistTypes);
        buddylistcursor.setQuery(activity.query);
        buddylistcursor.requery();
        return buddylistcursor;
    }
    
    protected void showCursor(BuddyListCursor buddyListCursor){
        // The previous cursor is closed before it is replaced, so it is not left open.
        if(activity.buddyCursor!=null){
            activity.buddyCursor.close();
        }
        
        activity.buddyCursor=buddyListCursor;
        activity.adapter.notifyDataSetChanged();
        activity.searchHintView.setHint(activity.getString(R.string.blacklist_search_hints, new Object[] {
                Integer.valueOf(activity.buddyCursor.getCount())
                }));
                super.onPostExecute(buddyListCursor);
    }

    @Override
    protected BuddyListCursor doInBackground(Void... params){
        return loadCursor(params);
    }

    @Override
    protected void onPostExecute(BuddyListCursor cursor){
        showCursor(cursor);
    }
}
