/*
 * Click handler for the show-more row that asks the adapter's activity to load more messages.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;

class ShowMoreClickListener implements View.OnClickListener {
    final SinaMessageAdapter adapter;

    ShowMoreClickListener(SinaMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.activity.loadMoreMessages();
    }
}
