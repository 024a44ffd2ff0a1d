package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.WebShareActivity;
import com.xiaomi.channel.sync.Advertisement;

/**
 * Opens the web share screen for the advertisement's URL.
 */
class WebShareClickListener implements View.OnClickListener {

    final ConversationListActivity activity;
    final Advertisement item;

    WebShareClickListener(ConversationListActivity activity,
                          Advertisement item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent webShareIntent = new Intent(activity.mContext, WebShareActivity.class);
        webShareIntent.putExtra("share_url", item.url);
        activity.mContext.startActivity(webShareIntent);
    }
}
