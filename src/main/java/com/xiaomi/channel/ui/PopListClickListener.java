package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Click handler that asks the PopListAdapter to open the chat and carries no state of its own.
 */
class PopListClickListener implements View.OnClickListener {
    final PopListAdapter adapter;

    PopListClickListener(PopListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View view) {
        this.adapter.openChat();
    }
    
}
