/*
 * Handles the preferences entry on the Me screen. Statistic 2135 is recorded before
 * PreferencesActivity is started from the activity's context, so every click is counted once.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Records the click, then opens the preferences screen.
 */
class MePreferencesClickListener implements View.OnClickListener {
    final MeActivity activity;

    MePreferencesClickListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2135);
        activity.startActivity(new Intent(activity.context, PreferencesActivity.class));
    }

}
