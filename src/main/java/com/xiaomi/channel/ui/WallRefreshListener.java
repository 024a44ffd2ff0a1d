/*
 * Drives pull-down refresh of the wall list through the list view's callbacks. When a pull starts,
 * the activity may install a confirmation intercept. Before the request, the list scrolls to the
 * top and the header shows the last update time. The request syncs the newest posts on the calling
 * thread and sets hasMore, and when it is done the outcome is shown as a toast and the title bar
 * is redrawn.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel_mface.R;

class WallRefreshListener implements PullDownRefreshListView.OnRefreshListener {

    final PullDownRefreshListView listView;
    final WallListActivity activity;

    WallRefreshListener(WallListActivity wallListActivity, PullDownRefreshListView listView) {
        activity = wallListActivity;
        this.listView = listView;
    }

    @Override
    public void onPullStart() {
        activity.setupPullDownIntercept(listView);
    }

    @Override
    public void onRefreshDone(boolean succeeded) {
        activity.updateFooterLoading();
        if (succeeded) {
            Toast.makeText(activity, R.string.wall_refresh_succeeded, Toast.LENGTH_SHORT).show();
            // A successful refresh clears the shared new-post alert flag before updateTitleBar
            // redraws the title.
            WallListActivity.sNewWallAlert = false;
        } else {
            Toast.makeText(activity, R.string.wall_refresh_failed, Toast.LENGTH_SHORT).show();
        }
        activity.updateTitleBar();
    }

    @Override
    public boolean shouldRequest() {
        activity.setSelection(0);
        // A positive oldestPostTime is formatted into the last-update hint; zero or less leaves
        // the hint blank.
        if (activity.oldestPostTime > 0L) {
            listView.setHeaderHint(activity.getString(R.string.wall_last_update_time_text, new Object[] { XMDateUtils.formatTime(activity, activity.oldestPostTime) }));
        } else {
            listView.setHeaderHint("");
        }
        activity.updateTitleBar();
        return true;
    }

    @Override
    public boolean doRequest() {
        boolean flag = true;

        activity.loadLatestPostTime();
        // The time is stamped before the sync starts, so the next pull shows when this attempt
        // began, even if the attempt fails.
        activity.oldestPostTime = System.currentTimeMillis();
        int result = WallUtils.syncLatestWall(activity);
        // Only a result of 0 keeps hasMore true. Any other result, including the failure value 3,
        // turns off loading of older posts.
        if (result == 0) {
            activity.hasMore = true;
        } else {
            activity.hasMore = false;
        }
        // a result of 3 means the refresh failed
        return result == 3 ? false : flag;
    }
}
