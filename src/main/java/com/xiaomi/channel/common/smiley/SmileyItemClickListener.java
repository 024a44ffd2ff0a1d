/*
 * Inserts the tapped smiley at the cursor of the holder's edit text and moves it to the front of
 * the panel's recent list. When the grid has a recent block, taps inside it take the name from the
 * pendingList snapshot that the grid shows, and other taps are shifted past that block to index
 * the tab's name array. Each insertion is also recorded as a statistic, offset from the tab's
 * counter.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.StatisticUtils;

class SmileyItemClickListener implements AdapterView.OnItemClickListener {
    final SmileyTabListener tabListener;
    final boolean isRecent;
    final int recentOffset;

    SmileyItemClickListener(SmileyTabListener tabListener, boolean isRecent, int recentOffset) {
        this.tabListener = tabListener;
        this.isRecent = isRecent;
        this.recentOffset = recentOffset;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String smileyName = null;
        if (isRecent) {
            // Blank padding cells in the recent block have no smiley, so taps on them are ignored.
            if (position < recentOffset) {
                if (position < tabListener.panel.pendingList.size()) {
                    smileyName = tabListener.panel.pendingList.get(position);
                } else {
                    // 最近使用区域中没有表情的空格子
                    return;
                }
            }
            position -= recentOffset;
        }
        EditText et = tabListener.holder.getEditText();
        if (et != null) {
            int cursorPosition = et.getSelectionStart();
            // Taps on a recent cell already have a name; all other taps look the name up in the
            // tab's array using the shifted position.
            if (smileyName == null) {
                smileyName = tabListener.smileyNames[position];
            }
            et.getText().insert(cursorPosition, tabListener.smileyManager.toSmileySpannable(parent.getContext(), smileyName,
                    et.getTextSize(), false));
            StatisticUtils.recordStatistic(AppGlobals.getApplication(), tabListener.panel.counter + position);
            // Removing before addFirst keeps each name only once, with the latest use first. Only
            // recentEmojis changes here, not the pendingList snapshot the grid is showing.
            if (tabListener.panel.recentEmojis.contains(smileyName)) {
                tabListener.panel.recentEmojis.remove(smileyName);
            }
            tabListener.panel.recentEmojis.addFirst(smileyName);
        }
    }

}
