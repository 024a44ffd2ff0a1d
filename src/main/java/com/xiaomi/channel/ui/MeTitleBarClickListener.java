/*
 * One instance can serve several title bar views. The switch on the view id picks the action, and
 * new cases belong there; the statistic call sits above the switch, so it runs for all of them.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

/**
 * Records every click, but only the title container scrolls the pull-down layout to the top.
 */
class MeTitleBarClickListener implements View.OnClickListener {
    final MeActivity activity;

    MeTitleBarClickListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2134);
        switch (view.getId()) {
            case R.id.titlebar_title_container:
                activity.pullDownLayout.scrollToTop();
                break;

        }
    }

}
