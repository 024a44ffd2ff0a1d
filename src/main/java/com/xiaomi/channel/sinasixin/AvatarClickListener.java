/*
 * Click handler put on each conversation row's avatar; it holds the adapter that created it.
 */
package com.xiaomi.channel.sinasixin;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;

    AvatarClickListener(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
    }
}
