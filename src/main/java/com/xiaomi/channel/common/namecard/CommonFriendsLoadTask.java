/*
 * Loads one more page of common friends off the UI thread and merges it into a list page the
 * caller already holds. onPreExecute shows the activity's footer, doInBackground calls the
 * activity's fetch, and onPostExecute hides the footer and clears the activity's loading flag. It
 * then sets the title from the reported total and appends the new friends. The task reads and
 * writes the activity's fields directly, so both share that state.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

import org.json.JSONObject;

/**
 * Raw AsyncTask; the typed helpers are reached through casts in the overridden callbacks.
 */
class CommonFriendsLoadTask extends AsyncTask {
    final CommonFriendActivity activity;
    private final Context context;
    private final FriendListPage page;

    public CommonFriendsLoadTask(CommonFriendActivity commonfriendactivity, FriendListPage friendlistpage, Context context1) {
        super();
        activity = commonfriendactivity;
        page = friendlistpage;
        context = context1;
    }

    protected JSONObject fetchFriendsInBackground(Void... avoid) {
        return activity.fetchFriendPage();
    }

    protected void handleFriendsResult(JSONObject jsonobject) {
        activity.loading = false;
        activity.footerView.setVisibility(View.GONE);
        // Network availability is checked after the fetch; when offline the result is ignored and
        // only a toast shows.
        if (!CommonUtils.isNetworkAvailable(context))
            Toast.makeText(activity, ResourceIds.network_unavailable, Toast.LENGTH_SHORT).show();
        else
        {
            FriendListPage friendlistpage = new FriendListPage(jsonobject);
            activity.titleBar.setTitleText(activity.getString(ResourceIds.common_friends_count, new Object[] {
                Integer.valueOf(friendlistpage.total)
            }));
            // An empty batch leaves the page counter, list and cursor unchanged.
            if (0 == friendlistpage.friends.size())
            {
                if (friendlistpage.hasEnd)
                    Toast.makeText(activity, ResourceIds.no_more_friends, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, page.cursor, Toast.LENGTH_SHORT).show();
            } else
            {
                // Only a non-empty batch advances the page, e.g. from 2 to 3, and stores the new
                // cursor, so the next load continues after these friends.
                activity.page = 1 + activity.page;
                page.friends.addAll(friendlistpage.friends);
                page.cursor = friendlistpage.cursor;
                // Needed so the list view redraws with the appended entries.
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] aobj)
    {
        return fetchFriendsInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleFriendsResult((JSONObject)obj);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The footer stays visible until handleFriendsResult hides it.
        activity.footerView.setVisibility(View.VISIBLE);
    }
}
