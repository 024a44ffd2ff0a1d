/*
 * Opens a Sixin compose screen for one buddy row. Each click builds an Intent from the captured
 * BuddyEntry and launches it from the adapter's activity. The entry is fixed at construction, so a
 * rebound row needs a new listener.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sixin.SixinComposeActivity;

class AddedMeChatClickListener implements View.OnClickListener {
    final AddedMeListActivity.AddedMeListAdapter adapter;
    final BuddyEntry entry;

    AddedMeChatClickListener(AddedMeListActivity.AddedMeListAdapter adapter, BuddyEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, SixinComposeActivity.class);
        // The target id is only the node part of the account JID, not the full JID.
        intent.putExtra("target_id", JIDUtils.getNode(entry.accountId));
        intent.putExtra("from_kind", false);
        intent.putExtra("target_avatar", entry.photoUrl);
        intent.putExtra("target_name", entry.nickname);
        adapter.activity.startActivity(intent);
    }
}
