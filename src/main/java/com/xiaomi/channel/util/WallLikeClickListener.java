/*
 * Click listener for a wall item's like button: it records a statistic and starts a WallLikeTask,
 * which reads this listener's context, item, buddy id and follow-up listener.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.view.View;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

final class WallLikeClickListener implements View.OnClickListener {
    final Context context;
    final WallUtils$WallItemData wallItem;
    final long buddyId;
    final View.OnClickListener listener;

    WallLikeClickListener(Context context, WallUtils$WallItemData wallItem,
            long buddyId, View.OnClickListener onClickListener) {
        this.context = context;
        this.wallItem = wallItem;
        this.buddyId = buddyId;
        listener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(context, 2016);

        // The like request runs through AsyncTaskUtils, so the click returns at once and the
        // result is handled later in WallLikeTask.
        AsyncTaskUtils.executeTask(new WallLikeTask(this), new Void[0]);
    }
}
