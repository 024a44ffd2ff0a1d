/*
 * Reacts to tab changes by recording a statistics event per known tab and clearing the "new"
 * badges of two tabs. It lets the given view take clicks only while the wall tab is shown. It also
 * tells the activity about every real index change and saves the new index as a preference.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.TabHost;

import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

/**
 * Listener for tab being switched.
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
    final XMTabActivity activity;
    /**
     * This view becomes clickable only on the wall tab, where clicks go to WallTabClickListener.
     */
    final View view;
    
    TabChangeListener(XMTabActivity a, View v) {
        activity = a;
        view = v;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Clicks are turned off on every change and turned back on only in the wall branch below.
        view.setClickable(false);

        // Tabs are told apart by comparing tabId with localized string resources, so the tab ids
        // must be built from these same strings.
        if (tabId.equals(activity.getString(R.string.me))) {
            MiliaoStatistic.recordEvent(activity, 2133);
            // Clearing the saved flag and hiding the badge at tab child 4 together keep the "me"
            // badge off after the tab has been seen.
            PreferenceUtils.putBoolean2(activity, "pref_tab_me_new", false);
            //hide new tag in tab view
            XMTabActivity.tabHost.getTabWidget().getChildTabViewAt(4)
                    .findViewById(R.id.main_activity_tab_new).setVisibility(View.GONE);
        } else if (tabId.equals(activity.getString(R.string.main_tab_conersation))) {
            MiliaoStatistic.recordEvent(activity, 2022);
        } else if (tabId.equals(activity.getString(R.string.main_tab_wall))) {
            MiliaoStatistic.recordEvent(activity, 2000);
            view.setClickable(true);
            // A new listener is attached each time the wall tab is selected.
            view.setOnClickListener(new WallTabClickListener(this));
        } else if (tabId.equals(activity.getString(R.string.main_tab_friends))) {
            MiliaoStatistic.recordEvent(activity, 2096);
        } else if (tabId.equals(activity.getString(R.string.main_tab_search_friend))) {
            MiliaoStatistic.recordEvent(activity, 2120);
            // The same badge clearing as for the "me" tab, here for the flag "pref_tab_lbs_new"
            // and tab child 0.
            PreferenceUtils.putBoolean2(activity, "pref_tab_lbs_new", false);
            //hide new tag in tab view
            XMTabActivity.tabHost.getTabWidget().getChildTabViewAt(0)
                    .findViewById(R.id.main_activity_tab_new).setVisibility(View.GONE);
        }

        int currentIndex = XMTabActivity.tabHost.getCurrentTab();

        // For example, going from index 2 to 3 calls onTabSwitched(2, 3), then stores 3 in memory
        // and in "pref_last_index"; selecting the same index again calls nothing.
        if (currentIndex != activity.lastTabIndex) {
            activity.onTabSwitched(activity.lastTabIndex, currentIndex);
            activity.lastTabIndex = currentIndex;
            PreferenceUtils.putInt2(activity, "pref_last_index", activity.lastTabIndex);
        }
    }

}
