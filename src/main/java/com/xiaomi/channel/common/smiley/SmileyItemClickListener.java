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
        String s = null;
        if (isRecent) {
            if (position < recentOffset) {
                if (position < tabListener.panel.pendingList.size()) {
                    s = tabListener.panel.pendingList.get(position);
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
            if (s == null) {
                s = tabListener.smileyNames[position];
            }
            et.getText().insert(cursorPosition, tabListener.smileyManager.toSmileySpannable(parent.getContext(), s,
                    et.getTextSize(), false));
            StatisticUtils.recordStatistic(AppGlobals.getApplication(), tabListener.panel.counter + position);
            if (tabListener.panel.recentEmojis.contains(s)) {
                tabListener.panel.recentEmojis.remove(s);
            }
            tabListener.panel.recentEmojis.addFirst(s);
        }
    }

}
