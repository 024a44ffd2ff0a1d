/*
 * Listener the sns friend list adapter sets on a status-2 row's invite button, holding that
 * adapter.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class InviteClickListener implements View.OnClickListener {
    final InviteSnsFriendListAdapter adapter;

    InviteClickListener(InviteSnsFriendListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
    }
}
