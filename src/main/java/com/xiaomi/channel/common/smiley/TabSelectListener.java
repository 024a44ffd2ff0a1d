/*
 * Click handler for the animated emoji panel tabs. It restores the panel's click listener, saves
 * recent emoji, and resets every tab background and icon level. It then highlights the clicked tab
 * and switches the adapter to the recent list or a category. Last, it stores the clicked view id
 * in preferences.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

class TabSelectListener implements View.OnClickListener {
	final AnimEmojiPanel panel;

	TabSelectListener(AnimEmojiPanel animEmojiPanel) {
		panel = animEmojiPanel;
	}

	public void onClick(View view) {
		panel.adapter.setOnSmileyClickListener(panel.listener);
		panel.adapter.saveRecent();
		panel.titleText.setVisibility(View.GONE);
		int tabId = view.getId();
		panel.firstTab.setBackgroundResource(DrawableResources.anim_tab_first_bg);
		panel.secondTab.setBackgroundResource(DrawableResources.anim_tab_bg);
		panel.thirdTab.setBackgroundResource(DrawableResources.anim_tab_bg);
		panel.fourthTab.setBackgroundResource(DrawableResources.anim_tab_bg);
		// Level 0 is the unselected icon state; the chosen tab's icon is raised to level 1 below.
		panel.firstIcon.getDrawable().setLevel(0);
		panel.thirdIcon.getDrawable().setLevel(0);
		panel.secondIcon.getDrawable().setLevel(0);
		panel.fourthIcon.getDrawable().setLevel(0);
		if (tabId == IdRes.anim_tab_recent) {
			StatisticUtils.recordStatistic(panel.getContext(), 2389);
			panel.firstTab.setBackgroundResource(DrawableResources.anim_tab_first_bg_selected);
			panel.currentCategory = -1;
			panel.adapter.setSource(EmojiSource.RECENT_USED, -1);
			// With no recent emoji, the title text that was hidden above is shown again.
			if (AnimemojiAdapter.recentList.isEmpty())
				panel.titleText.setVisibility(View.VISIBLE);
			panel.postRefresh();
			panel.firstIcon.getDrawable().setLevel(1);
		} else if (tabId == IdRes.anim_tab_second) {
			StatisticUtils.recordStatistic(panel.getContext(), 2390);
			panel.secondTab.setBackgroundResource(DrawableResources.anim_tab_bg_selected);
			// Categories go through panel.setCategory; only the recent tab sets the source and
			// refresh directly, using category -1.
			panel.setCategory(16);
			panel.thirdIcon.getDrawable().setLevel(1);
		} else if (tabId == IdRes.anim_tab_fourth) {
			StatisticUtils.recordStatistic(panel.getContext(), 2392);
			panel.fourthTab.setBackgroundResource(DrawableResources.anim_tab_bg_selected);
			panel.setCategory(17);
			panel.fourthIcon.getDrawable().setLevel(1);
		} else if (tabId == IdRes.anim_tab_third) {
			StatisticUtils.recordStatistic(panel.getContext(), 2301);
			panel.thirdTab.setBackgroundResource(DrawableResources.anim_tab_bg_selected);
			panel.setCategory(9);
			panel.secondIcon.getDrawable().setLevel(1);
		}
		// Stores the view id itself rather than a tab index, even when the id matches no tab.
		PreferenceUtils.putInt2(panel.context, "pref_key_animemoji_selected_tab", tabId);
	}
}
