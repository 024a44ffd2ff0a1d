/*
 * Background task that loads buddy entries for the accounts stored in the body of message rows of
 * type 14. It then fetches their details through BuddySyncer and notifies observers of the message
 * URI so that views reading it reload. doInBackground only unwraps its arguments into
 * queryRecommendBuddies.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.BuddySyncer;

import java.util.ArrayList;

public class ComposeMessageActivity$AsyncRefreshRecommendFriendBuddiesDetail extends AsyncTask
{
    final ComposeMessageActivity activity;

    public ComposeMessageActivity$AsyncRefreshRecommendFriendBuddiesDetail(ComposeMessageActivity activity)
    {
        super();
        this.activity = activity;
    }

    protected Void queryRecommendBuddies(Void... avoid)
    {
        Cursor cursor = null;
        ArrayList<BuddyEntry> arraylist = new ArrayList<BuddyEntry>();
        try
        {
            cursor = this.activity.appContext.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] {
                "body"
            }, "type = ?", new String[] {
                String.valueOf(14)
            }, null);
            // A null or empty cursor leaves the list empty. Accounts that BuddyCache cannot
            // resolve are skipped, not added as nulls.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    BuddyEntry buddyentry = BuddyCache.getByAccount(cursor.getString(0), this.activity.appContext);
                    if (buddyentry != null)
                        arraylist.add(buddyentry);
                } while (cursor.moveToNext());
            }
        }
        catch (SQLException sqlexception)
        {
            MyLog.log(sqlexception.toString());
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        // Runs even when the list is empty or the query failed, and the change notification always
        // follows it.
        BuddySyncer.fetchBuddyDetails(this.activity.appContext, arraylist, true);
        this.activity.appContext.getContentResolver().notifyChange(WifiMessage$Sms.CONTENT_URI, null);
        return null;
    }

    protected Object doInBackground(Object params[])
    {
        return queryRecommendBuddies((Void []) params);
    }
}
