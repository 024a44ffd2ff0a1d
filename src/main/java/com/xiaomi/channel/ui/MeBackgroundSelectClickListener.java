/*
 * Records statistic 2137 first, then opens BackgroundSelectActivity from the MeActivity's context.
 * It passes the size type and the backgroundPath the activity holds at click time, so a changed
 * path is picked up on the next click.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Opens background selection with the current background path, so that choice can be marked.
 */
class MeBackgroundSelectClickListener implements View.OnClickListener {
    final MeActivity activity;

    MeBackgroundSelectClickListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2137);
        Intent intent = new Intent(activity.context, BackgroundSelectActivity.class);
        // Size type 1 is passed through as given to the selection screen.
        intent.putExtra("extra_background_size_type", 1);
        // If backgroundPath is null, the extra is still put, with a null value.
        intent.putExtra("extra_background_current_used_path", activity.backgroundPath);
        activity.startActivity(intent);
    }

}
