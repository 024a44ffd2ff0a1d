/*
 * Handles two title bar views by id. The title container records a statistic and jumps the list to
 * the top; the right button records a statistic and stops refreshing. Any other id is ignored.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class WallListTitleBarClickListener implements View.OnClickListener {
    final WallListActivity activity;

    WallListTitleBarClickListener(WallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_title_container) {
            MiliaoStatistic.recordAction(WallListActivity.sInstance, 2001);
            activity.getListView().setSelection(0);
        } else if (v.getId() == R.id.titlebar_right_btn) {
            MiliaoStatistic.recordAction(WallListActivity.sInstance, 2002);
            activity.stopRefreshing();
        }

    }
}
