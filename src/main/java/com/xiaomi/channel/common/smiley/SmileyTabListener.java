/*
 * Switches the smiley panel between its five tabs. On each click it records the tab's statistics
 * group and, for tabs other than the first, updates the panel's download status. It resets all
 * five tabs to their normal look, highlights the clicked one, and loads that tab's resource ids,
 * directory, names and file names from SmileyParser. It then installs a fresh SmileyGridAdapter
 * and SmileyItemClickListener on the grid. Only the first tab gets a recent block, built from a
 * snapshot of the panel's recent list. The item click listener reads the current tab's arrays from
 * these fields, so they must match the adapter installed with them.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.utils.CommonStatisticsType;
import com.xiaomi.channel.common.utils.StatisticUtils;

import java.util.LinkedList;

class SmileyTabListener implements View.OnClickListener {
    /**
     * Panel whose status text, statistics counter and recent lists this listener reads and writes;
     * holder supplies the views, the edit text and the anchor setter.
     */
    final SmileyDownloadPanel panel;

    // 当前的SmileyDownloadPanel实例
    SmileyDownloadPanel holder;

    // 上下文Context实例
    Context context;

    // Smiley转换的实例
    SmileyParser smileyManager;

    // 所显示的Emoji或者Smiley列表
    int[] smileyResIds;

    // 当前在Grid里显示的GridView
    GridView smileyGrid;

    // 当前的五个tab的背景
    View tabOneBg;
    View tabTwoBg;
    View tabThreeBg;
    View tabFourBg;
    View tabFiveBg;
    
    // 当前的五个tab的图标
    ImageView tabOneIcon;
    ImageView tabTwoIcon;
    ImageView tabThreeIcon;
    ImageView tabFourIcon;
    ImageView tabFiveIcon;

    // 当前显示的Emoji存放的文件目录名称
    String smileyDirName;

    // 当前显示的所有Emoji或者Smiley名称
    String[] smileyNames;

    // 当前显示的所有Emoji或者Smiley对应的资源文件名称
    String[] smileyFileNames;
    
    public SmileyTabListener(SmileyDownloadPanel panel,
            SmileyDownloadPanel holder,
            Context context) {
        this.panel = panel;
        this.holder = holder;
        this.context = context;
        smileyManager = SmileyParser.getInstance();
        // All tab views are looked up once from the holder's view, so that view must already exist
        // when this listener is built.
        View view = holder.getView();
        smileyGrid = (GridView)view.findViewById(IdRes.smiley_grid);
        tabOneBg = view.findViewById(IdRes.tab_one_bg);
        tabTwoBg = view.findViewById(IdRes.tab_two_bg);
        tabThreeBg = view.findViewById(IdRes.tab_three_bg);;
        tabFourBg = view.findViewById(IdRes.tab_four_bg);
        tabFiveBg = view.findViewById(IdRes.tab_five_bg);
        tabOneIcon = (ImageView)view.findViewById(IdRes.tab_one_icon);
        tabTwoIcon = (ImageView)view.findViewById(IdRes.tab_two_icon);
        tabThreeIcon = (ImageView)view.findViewById(IdRes.tab_three_icon);
        tabFourIcon = (ImageView)view.findViewById(IdRes.tab_four_icon);
        tabFiveIcon = (ImageView)view.findViewById(IdRes.tab_five_icon);
    }

    @Override
    public void onClick(View v) {
        boolean isRecent = false;
        int recentCount = 0;
        SmileyGridAdapter adapter = null;

        panel.statusText.setVisibility(View.GONE);
        // Maps the clicked view to its statistics group through its index in TAB_IDS; a view that
        // is not in TAB_IDS leaves panel.counter unchanged.
        for (int i=0; i<SmileyUtils.TAB_IDS.length; i++) {
            if (SmileyUtils.TAB_IDS[i] == v.getId()) {
                panel.counter = CommonStatisticsType.STAT_GROUP_IDS[i];
            }
        }

        // 如果在下载中将Panel更新到下载进度显示状态
        if (v.getId() != IdRes.tab_one_icon) {
            // The first tab never changes the download status. For the other tabs a running
            // download takes precedence over the not-downloaded state, and once the pack is
            // downloaded the status is left as it was.
            if (SmileyUtils.isDownloading()){
                panel.updateStatus(SmileyDownloadState.DOWNLOADING);
            } else {
                if (!SmileyUtils.sDownloaded) {
                    panel.updateStatus(SmileyDownloadState.NOT_DOWNLOADED);
                }
            }
        }

        // Every tab is reset to its normal look before the clicked one is highlighted, so at most
        // one tab ends up selected.
        tabOneBg.setBackgroundResource(DrawableResources.tab_one_bg_normal);
        tabOneIcon.setImageResource(DrawableResources.tab_one_icon_normal);
        tabTwoBg.setBackgroundResource(DrawableResources.tab_bg_normal);
        tabTwoIcon.setImageResource(DrawableResources.tab_two_icon_normal);
        tabThreeBg.setBackgroundResource(DrawableResources.tab_bg_normal);
        tabThreeIcon.setImageResource(DrawableResources.tab_three_icon_normal);
        tabFourBg.setBackgroundResource(DrawableResources.tab_bg_normal);
        tabFourIcon.setImageResource(DrawableResources.tab_four_icon_normal);
        tabFiveBg.setBackgroundResource(DrawableResources.tab_bg_normal);
        tabFiveIcon.setImageResource(DrawableResources.tab_five_icon_normal);
        
        // 刷新当前显示的内容
        if (v.getId() == IdRes.tab_one_icon) {
            StatisticUtils.recordStatistic(panel.getContext(), 2383);
            smileyResIds = SmileyParser.emojiResIds;
            smileyDirName = SmileyParser.reservedDir;
            smileyNames = SmileyParser.emojiNames;
            smileyFileNames = SmileyParser.extraNames;
            holder.setAnchorView(tabOneIcon);

            tabOneBg.setBackgroundResource(DrawableResources.tab_one_bg_selected);
            tabOneIcon.setImageResource(DrawableResources.tab_one_icon_selected);
            // The grid and the item listener get a clone, so smileys added to recentEmojis by
            // later taps do not shift the visible cells until a tab is clicked again.
            panel.pendingList = (LinkedList<String>) panel.recentEmojis.clone();
            adapter = new SmileyGridAdapter(context, smileyResIds, smileyDirName, smileyFileNames, smileyNames, panel.pendingList);
            // The same row count the adapter computes, so the click listener's offset matches the
            // recent block; for example, 8 recents give an offset of 12.
            recentCount = SmileyGridAdapter.calcRowCount(panel.pendingList);
            isRecent = true;
        } else if (v.getId() == IdRes.tab_two_icon) {
            StatisticUtils.recordStatistic(panel.getContext(), 2384);
            smileyResIds = SmileyParser.natureResIds;
            smileyDirName = SmileyParser.natureDir;
            smileyNames = SmileyParser.natureNames;
            smileyFileNames = SmileyParser.natureFiles;
            holder.setAnchorView(tabTwoIcon);

            tabTwoBg.setBackgroundResource(DrawableResources.tab_bg_selected);
            tabTwoIcon.setImageResource(DrawableResources.tab_two_icon_selected);
        } else if (v.getId() == IdRes.tab_three_icon) {
            StatisticUtils.recordStatistic(panel.getContext(), 2385);
            smileyResIds = SmileyParser.signResIds;
            smileyDirName = SmileyParser.lifeDir;
            smileyNames = SmileyParser.lifeNames;
            smileyFileNames = SmileyParser.lifeFiles;
            holder.setAnchorView(tabThreeIcon);

            tabThreeBg.setBackgroundResource(DrawableResources.tab_bg_selected);
            tabThreeIcon.setImageResource(DrawableResources.tab_three_icon_selected);
        } else if (v.getId() == IdRes.tab_four_icon) {
            smileyResIds = SmileyParser.lifeResIds;
            smileyDirName = SmileyParser.carDir;
            smileyNames = SmileyParser.carNames;
            smileyFileNames = SmileyParser.carFiles;
            holder.setAnchorView(tabFourIcon);

            tabFourBg.setBackgroundResource(DrawableResources.tab_bg_selected);
            tabFourIcon.setImageResource(DrawableResources.tab_four_icon_selected);
        } else if (v.getId() == IdRes.tab_five_icon) {
            StatisticUtils.recordStatistic(panel.getContext(), 2387);
            smileyResIds = SmileyParser.carResIds;
            smileyDirName = SmileyParser.signDir;
            smileyNames = SmileyParser.signNames;
            smileyFileNames = SmileyParser.signFiles;
            holder.setAnchorView(tabFiveIcon);

            tabFiveBg.setBackgroundResource(DrawableResources.tab_bg_selected);
            tabFiveIcon.setImageResource(DrawableResources.tab_five_icon_selected);
        }
        // Tabs without a recent block use the constructor without a list, so their recentCount
        // stays 0 and no offset applies.
        if (adapter == null) {
            adapter = new SmileyGridAdapter(context, smileyResIds, smileyDirName, smileyFileNames, smileyNames);
        }
        smileyGrid.setAdapter(adapter);
        // A new listener is installed with each adapter, so its isRecent flag and offset always
        // match the grid's current layout.
        smileyGrid.setOnItemClickListener(new SmileyItemClickListener(this, isRecent, recentCount));
    }

}
