/*
 * Click listener whose onClick does nothing, so a view that has it takes taps without any effect.
 */
package com.xiaomi.channel.common.sns;

import android.view.View;

/**
 * Click listener that deliberately ignores clicks. It holds the activity without using it.
 */
class SnsBindSettingsNoOpClickListener implements View.OnClickListener {

    final SnsBindSettingsActivity activity;


    SnsBindSettingsNoOpClickListener(final SnsBindSettingsActivity activity) {

        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View view){
    }
}
