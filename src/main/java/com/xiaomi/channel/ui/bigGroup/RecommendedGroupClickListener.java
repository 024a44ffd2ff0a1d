/*
 * Click handler for one recommended entry in the group list. Every click is recorded as statistic
 * event 2393, but only entries whose extra info is exactly "group" call activity.addGroup with the
 * row's icon view, progress bar and position.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.util.MiliaoStatistic;

class RecommendedGroupClickListener implements View.OnClickListener {
    final BigGroupListActivity activity;

    final RecommendedMayKnowUserEntry entry;

    final ImageView iconView;

    final ProgressBar progressBar;

    final int position;

    RecommendedGroupClickListener(BigGroupListActivity activity,
                    RecommendedMayKnowUserEntry entry, ImageView iconView,
                    ProgressBar progressBar, int position) {
        this.activity = activity;
        this.entry = entry;
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordEvent(activity, 2393);
        // The constant-first equals also tolerates a null extra info, in which case the click is
        // only recorded.
        if ("group".equals(entry.getExtraInfo())) {
            activity.addGroup(entry, iconView, progressBar, position);
        }

    }

}
