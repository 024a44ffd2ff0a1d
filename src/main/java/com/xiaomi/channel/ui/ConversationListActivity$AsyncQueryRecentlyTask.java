/*
 * Loads the recent buddies for the conversation screen's title bar on a background thread and
 * applies them on the UI thread. doInBackground forwards to queryRecentInBackground, which creates
 * the activity's ConversationTitleBar if it is missing and runs its recent loader. onPostExecute
 * forwards the result to onRecentQueried. That method replaces the title bar's recent list, stamps
 * the refresh time and redraws the headers, then may show a one-time guide dialog. The guide uses
 * ConversationListActivity.sInstance, which onCreate sets.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationListActivity$AsyncQueryRecentlyTask extends AsyncTask {

    /**
     * The screen whose mTitleBar and mHeaderFolded this task reads and updates.
     */
    final ConversationListActivity activity;

    public ConversationListActivity$AsyncQueryRecentlyTask(ConversationListActivity activity) {
        super();
        this.activity = activity;

    }

    protected List<ConversationTitleBar.BuddyEntryExtra> queryRecentInBackground(Void... aVoid) {
        if (activity.mTitleBar == null) {
            activity.mTitleBar = new ConversationTitleBar(this.activity);
        }
        List<ConversationTitleBar.BuddyEntryExtra> recentUsers = activity.mTitleBar.getRecentLoader().load();
        return recentUsers;
    }

    protected void onRecentQueried(List<ConversationTitleBar.BuddyEntryExtra> recentUsers) {
        // A null or empty result keeps the old list and lastRefreshTime, so the five-minute check
        // in refreshTitleBar will query again on the next refresh.
        if (recentUsers == null || recentUsers.size() == 0) {
            return;
        }

        ConversationTitleBar.lastRefreshTime = System.currentTimeMillis();
        activity.mTitleBar.getRecentBuddies().clear();
        activity.mTitleBar.getRecentBuddies().addAll(recentUsers);
        activity.refreshHeaders();

        // The guide is skipped while the header is folded. Once conv_recent is stored, it never
        // shows again.
        if (activity.mHeaderFolded || PreferenceUtils.containsKey(ConversationListActivity.sInstance, "conv_recent")) {
            return;
        }
        PreferenceUtils.removePreference(ConversationListActivity.sInstance, "conv_first_enter");
        UserGuideDialogUtils.GuideItem item = new UserGuideDialogUtils.GuideItem(R.string.user_guide_recent_contact, R.drawable.newhand_pop_left_top,
                UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_LEFT_TOP,
                ConversationListActivity.sInstance.getResources().getDimensionPixelSize(R.dimen.user_guide_conv_left),
                ConversationListActivity.sInstance.getResources().getDimensionPixelSize(R.dimen.user_guide_conv_top));
        ArrayList<UserGuideDialogUtils.GuideItem> items = new ArrayList<UserGuideDialogUtils.GuideItem>();
        items.add(item);
        UserGuideDialogUtils.showGuideDialog(items, ConversationListActivity.sInstance);
        // Recording conv_recent makes the containsKey check above return early from now on.
        PreferenceUtils.putBoolean2(ConversationListActivity.sInstance, "conv_recent", true);
    }

    @Override
    protected Object doInBackground(Object[] _args) {
        return queryRecentInBackground((Void[]) _args);
    }

    @Override
    protected void onPostExecute(Object _result) {
        onRecentQueried((List) _result);
    }

}
