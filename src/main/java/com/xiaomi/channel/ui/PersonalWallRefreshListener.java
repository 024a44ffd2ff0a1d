/*
 * Handles pull-to-refresh on the personal wall. shouldRequest scrolls to the top and stops audio
 * before allowing the refresh. doRequest refetches the newest page and replaces wallItems only on
 * success, and onRefreshDone updates the title total, refreshes the adapter and toasts the
 * outcome.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView.OnRefreshListener;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.util.List;

class PersonalWallRefreshListener implements OnRefreshListener {
    final PersonalWallListActivity activity;

    PersonalWallRefreshListener(PersonalWallListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPullStart() {
    }
    
    @Override
    public void onRefreshDone(boolean succeed) {
        if (succeed) {
            // Same title rule as after a page load: a positive first pendingPositions entry is the
            // total, with the mine or others wording chosen by whether uuids contains the current
            // user.
            if(activity.pendingPositions.size() > 0 && activity.pendingPositions.get(0) > 0) {
                if (!activity.uuids.contains(activity.currentUserId)) {
                    activity.titleView.setText(activity.getString(R.string.personal_wall_list_title_others) +
                            activity.getString(R.string.personal_wall_total, activity.pendingPositions.get(0)));
                }
                else
                    activity.titleView.setText(activity.getString(R.string.personal_wall_list_title_mine) +
                            activity.getString(R.string.personal_wall_total, activity.pendingPositions.get(0)));
                
            }
            activity.adapter.notifyDataSetChanged();

            Toast.makeText(this.activity, R.string.wall_refresh_succeeded, Toast.LENGTH_SHORT).show();
        } else {
            activity.adapter.notifyDataSetChanged();
            
            Toast.makeText(this.activity, R.string.wall_refresh_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public boolean shouldRequest() {
        // Always returns true, so every pull starts a request.
        activity.setSelection(0);
        PlaybackManager.getInstance(activity).stop();
        return true;
    }
    
    @Override
    public boolean doRequest() {
        // Long.MAX_VALUE as the upper id bound asks for the newest items, and 20 is the page size,
        // matching the short-page check below.
        List<WallUtils$WallItemData> items = WallUtils.fetchItemsByIds(this.activity.uuids, Long.MAX_VALUE,
            20, this.activity, activity.pendingPositions);
        // On failure the current list and canLoadMore are left as they were.
        if (items == null) {
            return false;
        }
        if (items.size() < 20) {
            activity.canLoadMore = false;
        } else {
            activity.canLoadMore = true;
        }
        // The list is replaced rather than appended, so pages loaded earlier are dropped and
        // paging restarts from this page.
        activity.wallItems.clear();
        activity.wallItems.addAll(items);
        return true;
    }

}
