/*
 * On click, hides the advertisement view and sets the boolean preference "last_ads_readed" to
 * true.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MLPreferenceUtils;

class AdsCloseClickListener implements View.OnClickListener {

    final private ConversationListActivity activity;

    AdsCloseClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // GONE also removes the banner from layout, so it takes no space.
        activity.mAdvertisementView.setVisibility(View.GONE);
        MLPreferenceUtils.setBoolean(activity, "last_ads_readed", true);
    }
}
