package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Records the click, then opens the preferences screen.
 */
class PreferencesClickListener2 implements View.OnClickListener {
    final MeActivity activity;

    PreferencesClickListener2(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordStatistic(activity, 2135);
        activity.startActivity(new Intent(activity.context, PreferencesActivity.class));
    }

}
